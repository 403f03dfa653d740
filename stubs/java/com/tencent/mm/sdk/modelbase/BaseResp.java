// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, handed to the app's
// IWXAPIEventHandler by IWXAPI.handleIntent.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /**
     * Lacks WeChat's other codes, such as ERR_AUTH_DENIED (-4).
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String transaction;
    public String openId;

    /** 1 for a sign-in (SendAuth), 2 for a message (SendMessageToWX). */
    public abstract int getType();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + getType() + ", errCode=" + errCode + ", transaction="
                + transaction + "}";
    }
}
