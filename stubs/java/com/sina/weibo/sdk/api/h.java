// Stand-in for the Weibo SDK's WeiboMessage (obfuscated h): a share of one object (a = mediaObject).
package com.sina.weibo.sdk.api;

public class h {
    public TextObject a;
}
