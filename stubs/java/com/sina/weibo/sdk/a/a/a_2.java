// Stand-in for the Weibo SDK's SsoHandler (obfuscated a.a.a; the decompiler named it a_2). The web
// sign-in (c = authorizeWeb) answers at once through the listener as Weibo does on success, with
// a uid, an access token and its lifetime; api.share.t.nextErrCode makes it a cancel or a failure.
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.t;

public class a_2 {

    public a_2(Activity activity, com.sina.weibo.sdk.a.a_2 authInfo) {
    }

    /** authorizeCallBack: the answer has already gone to the listener, so there is nothing to hand on. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    public void c(com.sina.weibo.sdk.a.c listener) {
        int errCode = t.takeErrCode();
        if (errCode == 1) {
            listener.a();
        } else if (errCode == 2) {
            listener.a(new com.sina.weibo.sdk.f.c("sign-in failed"));
        } else {
            Bundle values = new Bundle();
            values.putString("uid", "1000000001");
            values.putString("access_token", "weibo-token-stand-in");
            values.putString("expires_in", "157679999");
            listener.a(values);
        }
    }
}
