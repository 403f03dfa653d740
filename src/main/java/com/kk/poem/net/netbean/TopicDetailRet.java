/*
 * A status code and the single Topic of a topic detail reply.
 */
package com.kk.poem.net.netbean;

/**
 * Reply holding one topic.
 */
public class TopicDetailRet {
    private int status;
    private Topic data;

    public int getStatus() {
        return status;
    }

    public Topic getData() {
        return data;
    }
}
