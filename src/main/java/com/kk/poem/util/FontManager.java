/*
 * Caches Typeface objects in one static map shared by all loaders. Each loader returns a non-null
 * cached entry when there is one, and otherwise creates the typeface and stores it. A failed asset
 * load falls back to the system typeface and reports the error, while a failed file load throws to
 * the caller. clearCache and removeFromCache drop entries, so the next request creates a fresh
 * typeface.
 */
package com.kk.poem.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.kk.poem.analytics.ErrorLogger;

import java.util.HashMap;

public class FontManager {
    private static final String SYSTEM_KEY = "system";

    /**
     * Asset paths, file paths and the "system" key share this one key space, so a path cached by
     * one loader is returned by the other.
     */
    private static HashMap<String, Typeface> cache = new HashMap<String, Typeface>();


    public static Typeface getSystemTypeface() {
        Typeface typeface;

        if (cache.containsKey(SYSTEM_KEY)) {
            typeface = cache.get(SYSTEM_KEY);
            if (typeface != null) {
                return typeface;
            }
        }

        typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        cache.put(SYSTEM_KEY, typeface);

        return typeface;
    }

    public static Typeface loadAssetTypeface(AssetManager mgr, String path) {
        Typeface typeface = null;
        if (cache.containsKey(path)) {
            typeface = cache.get(path);
            if (typeface != null) {
                return typeface;
            }
        }

        try {
            typeface = Typeface.createFromAsset(mgr, path);
        } catch (Exception e) {
            Logger3.trace();
            // The fallback is returned without being stored under path, so the next call for this
            // path tries the asset again.
            typeface = getSystemTypeface();
            // Frame 0 of a new Throwable is this method, so the report is tagged with this file
            // name and line.
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            ErrorLogger.report(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(),
                    e.toString());
            return typeface;
        }

        cache.put(path, typeface);
        return typeface;
    }

    public static Typeface loadFileTypeface(String path) throws Exception {
        Typeface typeface = null;
        if (cache.containsKey(path)) {
            typeface = cache.get(path);
            if (typeface != null) {
                return typeface;
            }
        }

        // An exception here goes to the caller, and nothing is cached for the path.
        typeface = Typeface.createFromFile(path);
        cache.put(path, typeface);

        return typeface;
    }

    public static void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    public static void removeFromCache(String path) {
        // Null or empty paths are ignored.
        if (!TextUtils.isEmpty(path) && cache.containsKey(path)) {
            cache.remove(path);
        }
    }
}
