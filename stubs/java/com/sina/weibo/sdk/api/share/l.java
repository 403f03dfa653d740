// Stand-in for the Weibo SDK's SendMessageToWeiboRequest (obfuscated l; c = message).
package com.sina.weibo.sdk.api.share;

public class l extends b {
    public com.sina.weibo.sdk.api.h c;
}
