package com.kk.poem.net.netbean;

/**
 * Reply holding the chat state of one group (member count and the user's role).
 */
public class GroupChatInfoRet {
    private int status;
    /**
     * Null when the reply has no data object.
     */
    private GroupChat data;

    public int getStatus() {
        return status;
    }

    public GroupChat getData() {
        return data;
    }
}
