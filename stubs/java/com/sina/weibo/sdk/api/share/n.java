// Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest (obfuscated n; c = multiMessage).
package com.sina.weibo.sdk.api.share;

public class n extends b {
    public com.sina.weibo.sdk.api.i c;
}
