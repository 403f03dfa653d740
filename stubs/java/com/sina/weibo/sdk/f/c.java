// Stand-in for the Weibo SDK's WeiboException (obfuscated c).
package com.sina.weibo.sdk.f;

public class c extends RuntimeException {
    public c(String message) {
        super(message);
    }
}
