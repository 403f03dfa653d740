// Stand-in for the Weibo SDK's Oauth2AccessToken (obfuscated b): the uid and access token a
// sign-in hands back, valid until an absolute expiry time in milliseconds.
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

public class b {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    /** parseAccessToken: reads uid, access_token and expires_in (seconds from now). */
    public static b a(Bundle values) {
        b accessToken = new b();
        accessToken.b(values.getString("uid", ""));
        accessToken.c(values.getString("access_token", ""));
        String expiresIn = values.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            accessToken.a(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
        }
        return accessToken;
    }

    /** isSessionValid: a token that has not expired. */
    public boolean a() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    /** setUid */
    public void b(String uid) {
        this.uid = uid;
    }

    /** setToken */
    public void c(String token) {
        this.token = token;
    }

    /** setExpiresTime */
    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    /** getUid */
    public String c() {
        return uid;
    }

    /** getToken */
    public String d() {
        return token;
    }

    /** getExpiresTime */
    public long f() {
        return expiresTime;
    }
}
