/*
 * Runs a Weibo sign-in and turns its outcome into LoginCallback calls. login stores this helper in
 * activeHelper, notifies the state listener, and starts the flow with the app key, redirect URL
 * and scope from ShareManager. The sign-in page then forwards onActivityResult here. Each listener
 * callback first reports that login has ended.
 */
package com.kk.poem.data2.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kk.poem.util.ShareManager;

/**
 * 微博登录。登录进行中 activeHelper 指向它，登录页把 onActivityResult 交给它。
 */
public class WeiboLoginHelper extends ThirdPartyLoginBase {

    private static final String PLATFORM = "sina";

    /**
     * Static so the sign-in page can reach the helper whose flow is running. It is replaced on
     * each login call and is not cleared here.
     */
    public static WeiboLoginHelper activeHelper;

    private com.sina.weibo.sdk.a.a.a_2 ssoHandler;

    public void login(Activity activity) {
        activeHelper = this;
        notifyLoginStart();
        com.sina.weibo.sdk.a.a_2 authInfo = new com.sina.weibo.sdk.a.a_2(activity, ShareManager.SINA_APP_KEY,
                ShareManager.SINA_REDIRECT_URL, ShareManager.SINA_SCOPE);
        ssoHandler = new com.sina.weibo.sdk.a.a.a_2(activity, authInfo);
        ssoHandler.c(new WeiboAuthListener());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null until login has run; results arriving before then are dropped.
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
    }

    private class WeiboAuthListener implements com.sina.weibo.sdk.a.c {

        @Override
        public void a(Bundle values) {
            notifyLoginEnd();
            com.sina.weibo.sdk.a.b token = com.sina.weibo.sdk.a.b.a(values);
            if (loginCallback == null) {
                return;
            }
            // When this check passes, the platform's values go to onPlatformLoginResult; otherwise
            // an error is reported.
            if (token.a()) {
                loginCallback.onPlatformLoginResult(PLATFORM, token.c(), token.d());
            } else {
                loginCallback.onPlatformLoginError(PLATFORM);
            }
        }

        @Override
        public void a() {
            notifyLoginEnd();
            if (loginCallback != null) {
                loginCallback.onPlatformLoginCancel(PLATFORM);
            }
        }

        @Override
        public void a(com.sina.weibo.sdk.f.c e) {
            notifyLoginEnd();
            if (loginCallback != null) {
                loginCallback.onPlatformLoginError(PLATFORM);
            }
        }
    }
}
