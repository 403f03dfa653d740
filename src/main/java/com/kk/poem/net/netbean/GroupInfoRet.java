/*
 * Status, server message and one Group from a group reply, all readable only through getters.
 */
package com.kk.poem.net.netbean;

/**
 * Reply holding one group.
 */
public class GroupInfoRet {
    private int status;
    private String message;
    private Group data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Group getData() {
        return data;
    }
}
