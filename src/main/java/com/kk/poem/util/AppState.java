/*
 * Holds app-wide values in public static fields. The QQ and Qzone handlers add shareqqdir/
 * directly after cacheDir, so cacheDir must end with a path separator.
 */
package com.kk.poem.util;

import android.app.Application;

import com.kk.poem.PoemApplication;

public class AppState {

    public static Application application;

    public static boolean debugMode;

    public static PoemApplication poemApplication;
    public static String userAgent;
    public static String storagePath;
    public static String cacheDir;
    public static String versionName;
    public static int versionCode;
    public static int themeIndex;
}
