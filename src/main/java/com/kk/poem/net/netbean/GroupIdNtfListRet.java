package com.kk.poem.net.netbean;

/**
 * Reply envelope that GroupIdNtfListRequest parses; nothing reads it, as nothing sends that request.
 */
public class GroupIdNtfListRet {
    /**
     * Without getters, these values cannot be read outside this class.
     */
    private int status;
    private String message;
}
