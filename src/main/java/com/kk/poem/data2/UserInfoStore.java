/*
 * Holds the user's profile in memory and copies it to and from a private SharedPreferences file.
 * The constructor calls load, setters change only the fields, and nothing reaches disk until save
 * writes all ten fields with one apply. clear resets the fields and writes explicit reset values,
 * rather than removing the keys.
 */
package com.kk.poem.data2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户信息的存储器
 */
public class UserInfoStore {

	private static final String PREFS_NAME = "user_info_save";
	private static final String KEY_ID = "user_info_id";
	private static final String KEY_NICKNAME = "user_info_nickname";
	private static final String KEY_PORTRAIT = "user_info_portrait";
	private static final String KEY_TYPE = "user_info_type";
	private static final String KEY_APPROVE_AUTH = "user_info_approve_auth";
	private static final String KEY_GROUP_AUTH = "user_info_group_auth";
	private static final String KEY_GROUP_COUNT = "user_info_group_count";
	private static final String KEY_GENDER = "user_info_gender";
	private static final String KEY_BIRTH = "user_info_birth";
	private static final String KEY_TAGS = "user_info_tags";

	private String userId;
	private String nickname;
	private String portrait;
	private String tags;
	private int type;
	private int approveAuth;
	private int groupAuth;
	private int groupCount;
	private int gender;
	private long birth;

	private Context context;

	public UserInfoStore(Context context) {
		this.context = context;
		load();
	}

	/**
	 * Reset values for approveAuth and groupAuth are 0, while clear writes -1 for them. So right
	 * after clear they read 0, but a store loaded later from the same file reads -1; gender reads
	 * 0 both ways.
	 */
	private void resetFields() {
		userId = "";
		nickname = "";
		portrait = "";
		tags = "";
		type = -1; // 默认为非注册用户，此值代表着用户登录态
		approveAuth = 0;
		groupAuth = 0;
		groupCount = 0;
		gender = 0;
		birth = 0;
	}

	public String getUserId() {
		return userId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setBirth(long birth) {
		this.birth = birth;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setApproveAuth(int approveAuth) {
		this.approveAuth = approveAuth;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setGroupAuth(int groupAuth) {
		this.groupAuth = groupAuth;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getTags() {
		return tags;
	}

	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getType() {
		return type;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getApproveAuth() {
		return approveAuth;
	}

	public int getGroupAuth() {
		return groupAuth;
	}

	public int getGroupCount() {
		return groupCount;
	}

	public int getGender() {
		return gender;
	}

	public long getBirth() {
		return birth;
	}

	/**
	 * apply writes asynchronously; the fields are already current, so readers of this object see
	 * the new values at once.
	 */
	public void save() {
		SharedPreferences.Editor ed = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		ed.putString(KEY_ID, userId);
		ed.putString(KEY_NICKNAME, nickname);
		ed.putString(KEY_PORTRAIT, portrait);
		ed.putString(KEY_TAGS, tags);
		ed.putInt(KEY_TYPE, type);
		ed.putInt(KEY_APPROVE_AUTH, approveAuth);
		ed.putInt(KEY_GROUP_AUTH, groupAuth);
		ed.putInt(KEY_GROUP_COUNT, groupCount);
		ed.putInt(KEY_GENDER, gender);
		ed.putLong(KEY_BIRTH, birth);
		ed.apply();
	}

	/**
	 * Overwrites every field from the file, so calling it after setters without a save discards
	 * those unsaved changes.
	 */
	public void load() {

		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		userId = sp.getString(KEY_ID, "");
		nickname = sp.getString(KEY_NICKNAME, "");
		portrait = sp.getString(KEY_PORTRAIT, "");
		tags = sp.getString(KEY_TAGS, "");
		// -1 when nothing is stored, so a fresh install fails AccountManager.isLoggedIn's
		// positive-type check.
		type = sp.getInt(KEY_TYPE, -1);
		approveAuth = sp.getInt(KEY_APPROVE_AUTH, -1);
		groupAuth = sp.getInt(KEY_GROUP_AUTH, -1);
		groupCount = sp.getInt(KEY_GROUP_COUNT, 0);
		gender = sp.getInt(KEY_GENDER, -1);
		birth = sp.getLong(KEY_BIRTH, 0);
	}

	/**
	 * Because values are written rather than keys removed, a later load reads these written values
	 * instead of its own defaults.
	 */
	public void clear() {
		resetFields();

		SharedPreferences.Editor ed = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		ed.putString(KEY_ID, "");
		ed.putString(KEY_NICKNAME, "");
		ed.putString(KEY_PORTRAIT, "");
		ed.putString(KEY_TAGS, "");
		ed.putInt(KEY_TYPE, -1);
		ed.putInt(KEY_APPROVE_AUTH, -1);
		ed.putInt(KEY_GROUP_AUTH, -1);
		ed.putInt(KEY_GROUP_COUNT, 0);
		ed.putInt(KEY_GENDER, 0);
		ed.putLong(KEY_BIRTH, 0);
		ed.apply();
	}
}
