package com.kk.poem.net.netbean;

import java.util.List;

/**
 * Reply holding a page of groups.
 */
public class GroupListRet {
    /**
     * Null, not an empty list, when the reply carries no data.
     */
    private List<Group> data;

    public List<Group> getData() {
        return data;
    }
}
