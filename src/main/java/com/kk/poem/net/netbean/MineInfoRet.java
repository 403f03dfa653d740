package com.kk.poem.net.netbean;

/**
 * Reply holding the logged-in user's profile.
 */
public class MineInfoRet {
    private int status;
    /**
     * Null when the reply has no data object.
     */
    private NetUser data;

    public int getStatus() {
        return status;
    }

    public NetUser getData() {
        return data;
    }
}
