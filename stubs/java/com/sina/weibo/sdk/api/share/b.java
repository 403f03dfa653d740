// Stand-in for the Weibo SDK's BaseRequest (obfuscated b): a share request (a = transaction).
package com.sina.weibo.sdk.api.share;

public abstract class b {
    public String a;
}
