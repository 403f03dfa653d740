package com.kk.poem.net.netbean;

import java.util.List;

/**
 * Reply holding a page of topics.
 */
public class TopicListRet {
    private int status;
    /**
     * Null, not an empty list, when the reply carries no data.
     */
    private List<Topic> data;

    public int getStatus() {
        return status;
    }

    public List<Topic> getData() {
        return data;
    }
}
