/*
 * Keeps the push registration id in private SharedPreferences under one key, so it survives
 * restarts and can be read from any Context.
 */
package com.kk.poem.history.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存推送服务注册后得到的设备 token，请求中作为 uuid 参数使用
 */
public class PushTokenHolder {

    private static final String PREFS_NAME = "push_token_save";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    /**
     * Called when push registration succeeds.
     */
    public static void setRegistrationId(Context context, String registrationId) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_REGISTRATION_ID, registrationId);
        // apply writes to disk in the background, but a later read sees the new value at once.
        editor.apply();
    }

    /**
     * Empty until registration has succeeded once.
     */
    public static String getRegistrationId2(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(KEY_REGISTRATION_ID, "");
    }
}
