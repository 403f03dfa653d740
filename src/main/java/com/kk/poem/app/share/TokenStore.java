/*
 * Persists one com.sina.weibo.sdk.a.b object as three comma-separated fields in the
 * SharedPreferences file wb_openid, under a key of the same name. saveToken writes the results of
 * d(), c() and f() in that order. loadToken reads them back: field 0 goes to c(String), field 1 to
 * b(String), and field 2, parsed as long, to a(long).
 */
package com.kk.poem.app.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.a.b;

public class TokenStore {

    private static final String PREF_KEY = "wb_openid";

    public static b loadToken(Context context){
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        if (preferences != null) {
            // Returns null when nothing has been saved yet.
            String s = preferences.getString(PREF_KEY, null);
            if (s != null) {
                return parseToken(s);
            }
        }
        return null;
    }

    private static b parseToken(String tokenText) {
        // A value with fewer than three fields throws ArrayIndexOutOfBoundsException, and a
        // non-numeric third field throws NumberFormatException. A comma inside a field shifts
        // every later field.
        String[] tokenInfo = tokenText.split(",");
        b mAccessToken = new b();
        mAccessToken.c(tokenInfo[0]);
        mAccessToken.b(tokenInfo[1]);
        mAccessToken.a(Long.parseLong(tokenInfo[2]));
        return mAccessToken;
    }

    private static String formatToken(b token) {
        return token.d() + "," + token.c() + "," + token.f();
    }

    public static void saveToken(b token, Context context) {
        writeToken(token, context);
    }

    private static void writeToken(b token, Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String tokenString = formatToken(token);
        editor.putString(PREF_KEY, tokenString);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a loadToken right after saving sees the new value.
        editor.apply();
    }

}
