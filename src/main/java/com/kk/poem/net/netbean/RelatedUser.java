/*
 * Holds one user entry with counts, names, portrait strings, a creation time and the relation code
 * followStatus, plus named int constants for relation codes 0 through 4. The class stores values
 * as given and checks nothing, so followStatus can hold numbers outside that range.
 */
package com.kk.poem.net.netbean;

public class RelatedUser {
	/**
	 * These constants name the same 0 to 4 codes documented on getFollowStatus. The class itself
	 * never reads them.
	 */
	public static final int RELATE_FOCUS = 2;
	public static final int RELATE_FOCUSED = 3;
	public static final int RELATE_FOCUS_EACHOTHER = 4;

	public static final int RELATE_FOCUS_NORMAL = 1;
	public static final int RELATE_FOCUS_SELF = 0;

	private int articleCount;
	private long createdTime;
	private int fans;
	private int follow;
	/**
	 * When unset this reads as 0, the same value as RELATE_FOCUS_SELF, so a missing status cannot
	 * be told apart from the self case.
	 */
	private int followStatus;

	private String nickname;

	/**
	 * Stored as given; nothing here derives it from nickname.
	 */
	private String pinyin;

	private String portrait;
	private String sportrait;
	private int topicCount;
	private String userId;

	public int getArticleCount() {
		return this.articleCount;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public int getFans() {
		return this.fans;
	}

	public int getFollow() {
		return this.follow;
	}

	/**
	 * 0是自己，1是普通未关注，2：是已经关注，3：是已经被关注，4:是互相关注
	 */
	public int getFollowStatus() {
		return this.followStatus;
	}

	public String getNickname() {
		return this.nickname;
	}

	public String getPinyin() {
		return this.pinyin;
	}

	public String getPortrait() {
		return this.portrait;
	}

	public String getSportrait() {
		return this.sportrait;
	}

	public int getTopicCount() {
		return this.topicCount;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setArticleCount(int articleCount) {
		this.articleCount = articleCount;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}

	public void setFollowStatus(int followStatus) {
		this.followStatus = followStatus;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public void setSportrait(String sportrait) {
		this.sportrait = sportrait;
	}

	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
