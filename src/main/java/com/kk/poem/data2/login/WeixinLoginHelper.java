/*
 * Runs a Weixin OAuth sign-in on one shared instance in two steps: the first login hands an
 * authorization request to the Weixin SDK, and the second exchanges the returned code over HTTP
 * for an openid and an access token. The second step reports only to the inherited loginCallback
 * as it stands when the fetch ends, and release clears that field, so a result arriving after
 * release is dropped.
 */
package com.kk.poem.data2.login;

import android.content.Context;
import android.text.TextUtils;

import com.kk.poem.util.HttpHelper;
import com.kk.poem.util.Holder;
import com.kk.poem.util.ShareManager;
import com.kk.poem.util.StringUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录：login(Context) 向微信请求授权；微信把授权码交给 wxapi.WXEntryActivity，它在后台线程里调
 * login(String code)，用授权码换取 openid 和 access_token。
 */
public class WeixinLoginHelper extends ThirdPartyLoginBase {

    private static final String PLATFORM = "weixin";
    private static final String APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
    private static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";

    private static WeixinLoginHelper instance;

    /**
     * Synchronized, so two threads calling this at once still share a single instance.
     */
    public static synchronized WeixinLoginHelper getInstance() {
        if (instance == null) {
            instance = new WeixinLoginHelper();
        }
        return instance;
    }

    public void login(Context context) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, ShareManager.WEIXIN_APP_ID, false);
        wxApi.registerApp(ShareManager.WEIXIN_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for access to the user's profile as well as the openid; Weixin
        // returns the state value with the code.
        req.scope = "snsapi_userinfo";
        req.state = "login";
        wxApi.sendReq(req);
    }

    /**
     * Blocks on the network, so it must run off the main thread.
     */
    public void login(String code) {
        // The four query parameters are added one at a time, each call building on the previous
        // url.
        String url = StringUtil.setUrlParam(ACCESS_TOKEN_URL, "appid", ShareManager.WEIXIN_APP_ID);
        url = StringUtil.setUrlParam(url, "secret", APP_SECRET);
        url = StringUtil.setUrlParam(url, "code", code);
        url = StringUtil.setUrlParam(url, "grant_type", "authorization_code");
        Holder<String> content = new Holder<String>(null);
        String openId = null;
        String accessToken = null;
        // fetchText returns the HTTP status and puts the body into the holder; any other status or
        // an empty body leaves both ids null.
        if (HttpHelper.fetchText(url, content) == 200 && !TextUtils.isEmpty(content.value)) {
            try {
                JSONObject json = new JSONObject(content.value);
                openId = json.optString("openid");
                // optString gives an empty string for a missing key, so an error reply without
                // these fields fails the check below.
                accessToken = json.optString("access_token");
            } catch (JSONException e) {
                // an unreadable answer counts as a failed login
            }
        }
        // Read into a local once, so a release on another thread between the null check and the
        // call cannot cause a NullPointerException.
        LoginCallback callback = loginCallback;
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            callback.onPlatformLoginError(PLATFORM);
        } else {
            callback.onPlatformLoginResult(PLATFORM, openId, accessToken);
        }
    }

    /**
     * Lets go of the login screen's callback, which this singleton would otherwise keep.
     */
    public void release() {
        loginCallback = null;
    }
}
