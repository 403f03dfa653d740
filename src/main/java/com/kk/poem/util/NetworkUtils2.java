/*
 * Keeps two display settings, a traditional-Chinese flag and a font path, in the private
 * "font_config" shared preferences file. Each getter opens that file and reads one key with a
 * default of false or an empty string. Each setter writes one key with apply(), so later reads see
 * the new value at once while the disk write happens in the background. The remaining methods only
 * forward to one of the two getters.
 */
package com.kk.poem.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 字体与繁体显示设置的读取与保存（名字虽如此，与网络无关）
 */
public class NetworkUtils2 {

    /**
     * These names must not change, or values saved under them earlier are no longer found.
     */
    private static final String PREFS_NAME = "font_config";
    private static final String KEY_FONT_PATH = "font_path";
    private static final String KEY_FANTI = "fanti_enabled";

    /**
     * Whether texts are shown in traditional Chinese; false until set.
     */
    public static boolean isTraditionalChinese(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Stays false until setFantiEnabled has stored a value.
        return settings.getBoolean(KEY_FANTI, false);
    }

    /**
     * apply() returns nothing, so a failed disk write is not reported to the caller.
     */
    public static void setFantiEnabled(Context context, boolean enabled) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_FANTI, enabled);
        editor.apply();
    }

    /**
     * "system", the bundled asset path or an absolute font file path. A missing key comes back as
     * an empty string, which TypefaceManager reads as the bundled font.
     */
    public static String getFontPath(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(KEY_FONT_PATH, "");
    }

    /**
     * By the SharedPreferences editor contract a null path removes the key, so getFontPath then
     * returns the empty string again.
     */
    public static void setFontPath(Context context, String path) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_FONT_PATH, path);
        editor.apply();
    }

    // Other names the callers use for the same values.
    public static boolean isTraditionalEnabled(Context context) { return isTraditionalChinese(context); }
    public static boolean isTraditionalLocale(Context context) { return isTraditionalChinese(context); }
    public static boolean isUseTraditional(Context context) { return isTraditionalChinese(context); }
    public static boolean useTraditional(Context context) { return isTraditionalChinese(context); }
    public static boolean isTraditionalMode(Context context) { return isTraditionalChinese(context); }
    public static boolean isTraditional(Context context) { return isTraditionalChinese(context); }
    public static boolean isWifi(Context context) { return isTraditionalChinese(context); }
    public static boolean isOnline(Context context) { return isTraditionalChinese(context); }
    public static boolean isConnected(Context context) { return isTraditionalChinese(context); }
    /**
     * Gives the same value as getFontPath, including the empty-string default.
     */
    public static String getFontName(Context context) { return getFontPath(context); }
}
