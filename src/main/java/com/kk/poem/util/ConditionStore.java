/*
 * Keeps the most recent poem filter in its own private SharedPreferences file, apart from the
 * classification selection, under six string keys. Saving clears the file and then writes every
 * field, so a null field leaves its key absent instead of keeping the previous value, and loading
 * reads an absent key as null. The write goes through apply, so a load right after a save sees the
 * new values even before they reach disk.
 */
package com.kk.poem.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.kk.poem.bean.Condition;

/**
 * 保存与读取最近一次的诗词筛选条件
 */
public class ConditionStore {

    private static final String PREFS_NAME = "condition_config";
    private static final String KEY_CHAODAI = "chaodai";
    private static final String KEY_ZUOZHE = "zuozhe";
    private static final String KEY_FENLEI = "fenlei";
    private static final String KEY_CONGSHU = "congshu";
    private static final String KEY_KEBEN = "keben";
    private static final String KEY_ALL = "all";

    /**
     * Replaces the saved condition as a whole; null fields are not stored.
     */
    public static void saveCondition(Context context, Condition condition) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.putString(KEY_CHAODAI, condition.mChaodai);
        editor.putString(KEY_ZUOZHE, condition.mZuozhe);
        editor.putString(KEY_FENLEI, condition.mFenlei);
        editor.putString(KEY_CONGSHU, condition.mCongshu);
        editor.putString(KEY_KEBEN, condition.mKeben);
        editor.putString(KEY_ALL, condition.mAll);
        editor.apply();
    }

    /**
     * Returns null when no condition has been saved.
     */
    public static Condition load(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A condition saved with all six fields null writes no key, so it loads back as null, not
        // as an empty condition.
        if (settings.getAll().isEmpty()) {
            return null;
        }
        Condition condition = new Condition();
        condition.mChaodai = settings.getString(KEY_CHAODAI, null);
        condition.mZuozhe = settings.getString(KEY_ZUOZHE, null);
        condition.mFenlei = settings.getString(KEY_FENLEI, null);
        condition.mCongshu = settings.getString(KEY_CONGSHU, null);
        condition.mKeben = settings.getString(KEY_KEBEN, null);
        condition.mAll = settings.getString(KEY_ALL, null);
        return condition;
    }
}
