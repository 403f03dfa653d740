// Stand-in for the Weibo SDK's IWeiboHandler (obfuscated f) with its Response (b; a = onResponse).
package com.sina.weibo.sdk.api.share;

public interface f {

    interface b {
        void a(c response);
    }
}
