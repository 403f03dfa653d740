/*
 * Keeps one classification-screen selection in a private SharedPreferences file under five string
 * keys. Saving clears the file before writing, so a null field leaves its key absent rather than
 * keeping an older value, and loading reads an absent key back as null. Loading treats an empty
 * file as no selection, and clearing empties the file so that the next load returns null. Writes
 * go through apply, so the in-memory values change at once while the disk write happens later.
 */
package com.kk.poem.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.kk.poem.bean.ClassifiedCondition;

/**
 * 保存与读取分类页上次选中的条目
 */
public class ClassifiedConditionStore {

    private static final String PREFS_NAME = "classified_condition_config";
    private static final String KEY_CHAODAI = "chaodai";
    private static final String KEY_ZUOZHE = "zuozhe";
    private static final String KEY_FENLEI = "fenlei";
    private static final String KEY_CONGSHU = "congshu";
    private static final String KEY_KEBEN = "keben";

    /**
     * Replaces the saved selection as a whole; null fields are not stored.
     */
    public static void saveClassifiedCondition(Context context, ClassifiedCondition condition) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Clearing first drops any key whose field is now null; without it an older value for that
        // key would survive the save.
        editor.clear();
        editor.putString(KEY_CHAODAI, condition.mChaodai);
        editor.putString(KEY_ZUOZHE, condition.mZuozhe);
        editor.putString(KEY_FENLEI, condition.mFenlei);
        editor.putString(KEY_CONGSHU, condition.mCongshu);
        editor.putString(KEY_KEBEN, condition.mKeben);
        editor.apply();
    }

    /**
     * Returns null when nothing is saved.
     */
    public static ClassifiedCondition loadClassifiedCondition(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A selection saved with all five fields null writes no key at all, so it loads back as
        // null rather than as a selection of nulls.
        if (settings.getAll().isEmpty()) {
            return null;
        }
        ClassifiedCondition condition = new ClassifiedCondition();
        condition.mChaodai = settings.getString(KEY_CHAODAI, null);
        condition.mZuozhe = settings.getString(KEY_ZUOZHE, null);
        condition.mFenlei = settings.getString(KEY_FENLEI, null);
        condition.mCongshu = settings.getString(KEY_CONGSHU, null);
        condition.mKeben = settings.getString(KEY_KEBEN, null);
        return condition;
    }

    public static void clearClassifiedCondition(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }
}
