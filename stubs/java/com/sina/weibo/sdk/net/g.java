// Stand-in for the Weibo SDK's RequestListener (obfuscated g): how an open API call answers
// (a(String) = onComplete with the reply text, a(WeiboException) = onWeiboException).
package com.sina.weibo.sdk.net;

public interface g {
    void a(String response);

    void a(com.sina.weibo.sdk.f.c e);
}
