// Stand-in for the Weibo SDK's BaseResponse (obfuscated c): Weibo's answer to a share
// (b = errCode: 0 success, 1 cancel, 2 failure).
package com.sina.weibo.sdk.api.share;

public class c {
    public int b;

    @Override
    public String toString() {
        return "BaseResponse{errCode=" + b + "}";
    }
}
