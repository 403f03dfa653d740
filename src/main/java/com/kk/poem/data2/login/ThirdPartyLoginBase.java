package com.kk.poem.data2.login;

import com.kk.poem.presenter.ShareStateListener;

/**
 * 第三方登录（QQ、微博、微信）的基类。平台的应答经 LoginCallback 交回，platform 为 "qq"、"sina" 或
 * "weixin"；stateListener 在登录开始和结束时得到通知。
 */
public abstract class ThirdPartyLoginBase {

    public interface LoginCallback {
        /** The user cancelled the login on the platform. */
        void onPlatformLoginCancel(String platform);

        /** The platform's user id (uid or openid) and access token, for api/profile/loginByThird.do. */
        void onPlatformLoginResult(String platform, String userId, String accessToken);

        /**
         * The cause of the error is not passed on.
         */
        void onPlatformLoginError(String platform);
    }

    /**
     * May be null; results are then dropped, while the state listener is still told of start and
     * end.
     */
    protected LoginCallback loginCallback;
    protected ShareStateListener stateListener;

    public void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public void setStateListener(ShareStateListener listener) {
        stateListener = listener;
    }

    /**
     * Subclasses call this once when a login begins and notifyLoginEnd once in each result path.
     */
    protected void notifyLoginStart() {
        if (stateListener != null) {
            stateListener.onLoginStart();
        }
    }

    protected void notifyLoginEnd() {
        if (stateListener != null) {
            stateListener.onLoginEnd();
        }
    }
}
