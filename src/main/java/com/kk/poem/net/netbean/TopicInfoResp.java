package com.kk.poem.net.netbean;

/**
 * Reply to creating or editing a topic; data carries the topicId.
 */
public class TopicInfoResp {
    private int status;
    private String message;
    /**
     * After a create, its topicId names the new topic.
     */
    private Topic data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Topic getData() {
        return data;
    }
}
