package com.kk.poem.net.netbean;

/**
 * Reply to following or unfollowing a topic; only status is read.
 */
public class FollowTopicRet {
    /**
     * 0 when the reply has no status key.
     */
    private int status;

    public int getStatus() {
        return status;
    }
}
