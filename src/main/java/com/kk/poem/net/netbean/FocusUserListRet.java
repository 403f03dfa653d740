package com.kk.poem.net.netbean;

import java.util.List;

/**
 * Reply holding a page of related users (followers, fans, praisers, members).
 */
public class FocusUserListRet {
    private int status;
    /**
     * Null, not an empty list, when the reply carries no data.
     */
    private List<RelatedUser> data;

    public int getStatus() {
        return status;
    }

    public List<RelatedUser> getData() {
        return data;
    }
}
