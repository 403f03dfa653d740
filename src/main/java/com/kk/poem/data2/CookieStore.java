/*
 * Caches a session cookie in a static field and mirrors it in a private SharedPreferences file.
 * loadCookie reads the file only while the cached value is empty. saveCookie and clearCookie
 * update the cache at once and write the file asynchronously with apply.
 */
package com.kk.poem.data2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CookieStore {
	
	private static final String PREFS_NAME = "cookie_save";
	private static final String KEY_COOKIE = "cookie";
	
	/**
	 * Empty means not loaded yet or logged out; getCookie returns this field as it is, without
	 * reading preferences.
	 */
	private static String cookie = "";
	
	public static String getCookie() {
		return cookie;
	}
	
	public static String loadCookie(Context context) {
		// A cached non-empty value is kept, so calling loadCookie again after saveCookie does not
		// re-read the file.
		if (TextUtils.isEmpty(cookie)) {
			SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			cookie = sp.getString(KEY_COOKIE, "");
		}
		return cookie;
	}
	
	public static void saveCookie(Context context, String cookie) {
		CookieStore.cookie = cookie;
		SharedPreferences.Editor ed = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		ed.putString(KEY_COOKIE, cookie);
		ed.apply();
	}
	
	public static void clearCookie(Context context) {
		// The cache is reset before the file is written, so getCookie returns "" immediately, even
		// before apply has finished on disk.
		cookie = "";
		SharedPreferences.Editor ed = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		ed.putString(KEY_COOKIE, "");
		ed.apply();
	}

}
