/*
 * Stores one background choice, a drawable name and a background name, in a private
 * SharedPreferences file. loadBackground fills a caller-supplied BackgroundInfo, reading missing
 * keys as empty strings. saveBackground writes both names in one editor and commits them with
 * apply.
 */
package com.kk.poem.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 背景配置的读取与保存
 */
public class BackgroundConfig {

    private static final String PREFS_NAME = "background_config";
    private static final String DRAWABLE_NAME_KEY = "background_drawable_name";
    private static final String BACKGROUND_NAME_KEY = "background_name";

    /**
     * Plain holder passed in by the caller; loadBackground overwrites both fields in place instead
     * of returning a new object.
     */
    public static class BackgroundInfo {
        public String drawableName;

        public String backgroundName;
    }

    public static void loadBackground(Context context, BackgroundInfo info) {
        SharedPreferences sp = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        info.drawableName = sp.getString(DRAWABLE_NAME_KEY, "");
        info.backgroundName = sp.getString(BACKGROUND_NAME_KEY, "");
    }

    public static void saveBackground(Context context, BackgroundInfo info) {
        SharedPreferences sp = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DRAWABLE_NAME_KEY, info.drawableName);

        // An empty or null backgroundName keeps the previously stored name, so the next load still
        // returns the old one.
        if (!TextUtils.isEmpty(info.backgroundName)) {
            editor.putString(BACKGROUND_NAME_KEY, info.backgroundName);
        }

        editor.apply();
    }
}
