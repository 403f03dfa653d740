// Stand-in for the Weibo SDK's WeiboAuthListener (obfuscated c): how a sign-in answers
// (a(Bundle) = onComplete, a() = onCancel, a(WeiboException) = onWeiboException).
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c {
    void a(Bundle values);

    void a();

    void a(com.sina.weibo.sdk.f.c e);
}
