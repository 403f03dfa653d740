package com.kk.poem.data2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kk.poem.bean.Condition;

/**
 * The last reading position: the list condition the user read from, how many poems that list
 * held, and the poem last opened from it. Kept in SharedPreferences so the list can be restored
 * at the same place on the next start.
 */
public class ReadHistory {

	private static final String PREFS_NAME = "read_history_config";
	private static final String KEY_CHAODAI = "chaodai";
	private static final String KEY_ZUOZHE = "zuozhe";
	private static final String KEY_FENLEI = "fenlei";
	private static final String KEY_CONGSHU = "congshu";
	private static final String KEY_KEBEN = "keben";
	private static final String KEY_ALL = "all";
	private static final String KEY_POEM_COUNT = "poem_count";
	private static final String KEY_POEM_ID = "poem_id";

	private static ReadHistory instance;

	private Context context;
	private Condition condition;
	private int poemCount;
	private int poemId;

	private ReadHistory(Context context) {
		// Application context, so the singleton holds no activity.
		this.context = context.getApplicationContext();
		SharedPreferences settings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// poem_count is written only together with a condition, so its presence means a condition
		// was saved.
		if (settings.contains(KEY_POEM_COUNT)) {
			condition = new Condition();
			condition.mChaodai = settings.getString(KEY_CHAODAI, null);
			condition.mZuozhe = settings.getString(KEY_ZUOZHE, null);
			condition.mFenlei = settings.getString(KEY_FENLEI, null);
			condition.mCongshu = settings.getString(KEY_CONGSHU, null);
			condition.mKeben = settings.getString(KEY_KEBEN, null);
			condition.mAll = settings.getString(KEY_ALL, null);
		}
		poemCount = settings.getInt(KEY_POEM_COUNT, 0);
		poemId = settings.getInt(KEY_POEM_ID, 0);
	}

	public static ReadHistory getInstance(Context context) {
		if (instance == null) {
			instance = new ReadHistory(context);
		}
		return instance;
	}

	/**
	 * A new list was opened: remembers its condition and size and forgets the poem read before.
	 */
	public void saveCondition(Condition condition, int poemCount) {
		// The object is kept, not copied; later changes to it are what the next save writes.
		this.condition = condition;
		this.poemCount = poemCount;
		this.poemId = 0;
		save();
	}

	public void addPoem(int poemId) {
		// Memory only: the id reaches SharedPreferences on the next save().
		this.poemId = poemId;
	}

	public void save() {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Clearing first drops keys of fields that are now null, and putString with null removes a
		// key, so such fields read back as null.
		editor.clear();
		if (condition != null) {
			editor.putString(KEY_CHAODAI, condition.mChaodai);
			editor.putString(KEY_ZUOZHE, condition.mZuozhe);
			editor.putString(KEY_FENLEI, condition.mFenlei);
			editor.putString(KEY_CONGSHU, condition.mCongshu);
			editor.putString(KEY_KEBEN, condition.mKeben);
			editor.putString(KEY_ALL, condition.mAll);
			editor.putInt(KEY_POEM_COUNT, poemCount);
		}
		editor.putInt(KEY_POEM_ID, poemId);
		// apply writes to disk in the background; the in-memory values are current at once.
		editor.apply();
	}

	/**
	 * True when the given condition selects the same list as the saved one.
	 */
	public boolean matchesCondition(Condition other) {
		// False when nothing was saved. Two nulls count as equal, so conditions with the same
		// fields set match.
		if (condition == null || other == null) {
			return false;
		}
		return TextUtils.equals(condition.mChaodai, other.mChaodai)
				&& TextUtils.equals(condition.mZuozhe, other.mZuozhe)
				&& TextUtils.equals(condition.mFenlei, other.mFenlei)
				&& TextUtils.equals(condition.mCongshu, other.mCongshu)
				&& TextUtils.equals(condition.mKeben, other.mKeben)
				&& TextUtils.equals(condition.mAll, other.mAll);
	}

	public int getPoemCount() {
		return poemCount;
	}

	public int getPoemId() {
		return poemId;
	}
}
