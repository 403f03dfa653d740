// Stand-in for the Hiido statistics SDK (obfuscated as com.yy.hiidostatis.a.b): d gives the device
// id, here a random id made once and kept in the app's preferences.
package com.yy.hiidostatis.a;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class b {
    private static final b instance = new b();

    public static b a() {
        return instance;
    }

    public String d(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hiido_statis", Context.MODE_PRIVATE);
        String id = prefs.getString("hdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("hdid", id).apply();
        }
        return id;
    }
}
