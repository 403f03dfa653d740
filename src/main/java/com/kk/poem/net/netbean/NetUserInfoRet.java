package com.kk.poem.net.netbean;

/**
 * Reply holding another user's profile.
 */
public class NetUserInfoRet {
    /**
     * Null when the reply has no data object.
     */
    private NetUser data;

    public NetUser getData() {
        return data;
    }
}
