package com.kk.poem.data2.login;

import android.app.Activity;
import android.content.Context;

import com.kk.poem.util.ShareManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ 登录。clean() 结束 QQ 的会话：退出登录时和登录页关闭时调用。
 */
public class LocalDataCleaner extends ThirdPartyLoginBase {

    private static final String PLATFORM = "qq";
    private static final String SCOPE = "all";

    /** One QQ session for the whole app, so that a new instance can end it. */
    private static Tencent tencent;

    private final Context context;

    public LocalDataCleaner(Context context) {
        this.context = context;
        if (tencent == null) {
            // Created with the first instance's context; later instances reuse it and ignore their
            // own.
            tencent = Tencent.createInstance(ShareManager.QQ_APP_ID, context);
        }
    }

    public void login(Activity activity) {
        // Every listener path calls notifyLoginEnd, so start and end stay paired.
        notifyLoginStart();
        tencent.login(activity, SCOPE, new QqLoginListener());
    }

    public void clean() {
        // Ends the shared session, whichever instance started the login.
        tencent.logout(context);
    }

    private class QqLoginListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // Ended before the callback check, so the state listener hears the end even with no
            // callback.
            notifyLoginEnd();
            if (loginCallback == null) {
                return;
            }
            // The answer holds the openid and access_token; a missing one reaches the callback as
            // "" and counts there as a failed login.
            JSONObject json = (JSONObject) response;
            // The response must be a JSONObject; any other type throws ClassCastException here.
            loginCallback.onPlatformLoginResult(PLATFORM, json.optString("openid"), json.optString("access_token"));
        }

        @Override
        public void onError(UiError error) {
            notifyLoginEnd();
            if (loginCallback != null) {
                loginCallback.onPlatformLoginError(PLATFORM);
            }
        }

        @Override
        public void onCancel() {
            notifyLoginEnd();
            if (loginCallback != null) {
                loginCallback.onPlatformLoginCancel(PLATFORM);
            }
        }
    }
}
