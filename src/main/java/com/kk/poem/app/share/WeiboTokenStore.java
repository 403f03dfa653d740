package com.kk.poem.app.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 授权信息管理。保存授权所需的 Token 信息到应用私有的 SharedPreferences 里。
 */
public class WeiboTokenStore {
    // 授权信息保存的文件名
    private static final String PREFS_NAME = "com_weibo_sdk_android";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";

    /**
     * 获取 Token 信息。
     *
     * @param context 调用的上下文 {@link Context}
     * @return 返回 Token 信息
     */
    public static com.sina.weibo.sdk.a.b loadToken(Context context) {
        // Returns null only when the context is null; otherwise missing values load as an empty
        // string and 0.
        com.sina.weibo.sdk.a.b token = null;
        if (null != context) {
            token = new com.sina.weibo.sdk.a.b();

            // 创建 {@link SharedPreferences} 对象
            SharedPreferences am = context.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
            token.b(am.getString(KEY_UID, ""));
            token.c(am.getString(KEY_ACCESS_TOKEN, ""));
            token.a(am.getLong(KEY_EXPIRES_IN, 0L));
        }

        return token;
    }

    /**
     * 保存 Token 信息。
     *
     * @param context 调用的上下文 {@link Context}
     * @param token   待缓存的 Token 数据
     */
    public static void saveToken(Context context, com.sina.weibo.sdk.a.b token) {
        // Does nothing if either argument is null. commit() writes synchronously.
        if (context != null && token != null) {
            SharedPreferences.Editor accountEditor = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_APPEND).edit();
            accountEditor.putString(KEY_UID, token.c());
            accountEditor.putString(KEY_ACCESS_TOKEN, token.d());
            accountEditor.putLong(KEY_EXPIRES_IN, token.f());
            accountEditor.commit();
        }
    }

    /**
     * 清除 Token 信息。
     *
     * @param context 调用的上下文 {@link Context}
     */
    public static void clearToken(Context context) {
        if (context != null) {
            SharedPreferences.Editor accountEditor = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_APPEND).edit();
            // Removes every key in this file, not only the three token keys.
            accountEditor.clear();
            accountEditor.commit();
        }
    }

}
