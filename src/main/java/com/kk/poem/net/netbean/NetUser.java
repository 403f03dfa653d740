/*
 * Carries a user's profile values and lets them cross Android component boundaries as a
 * Parcelable. writeToParcel flattens four strings, eleven ints and one long in a fixed order, and
 * CREATOR.createFromParcel reads them back in exactly that order into a new instance. Parcel reads
 * are positional, so the two method bodies must change together: a field added, dropped or moved
 * in only one of them shifts every later value.
 */
package com.kk.poem.net.netbean;

import android.os.Parcel;
import android.os.Parcelable;

public class NetUser implements Parcelable {

	/**
	 * Required by Parcelable under this exact name. It builds a fresh NetUser and fills the fields
	 * directly, without going through the setters.
	 */
	public static final Parcelable.Creator<NetUser> CREATOR = new Creator<NetUser>() {

		@Override
		public NetUser createFromParcel(Parcel source) {
			NetUser user = new NetUser();
			user.nickname = source.readString();
			user.portrait = source.readString();
			user.sportrait = source.readString();
			user.userId = source.readString();
			user.follow = source.readInt();
			user.fans = source.readInt();
			user.topicCount = source.readInt();
			user.articleCount = source.readInt();
			user.followStatus = source.readInt();
			user.type = source.readInt();
			user.approveAuth = source.readInt();
			user.groupAuth = source.readInt();
			user.groupCount = source.readInt();
			user.gender = source.readInt();
			user.online = source.readInt();
			// birthday is the only long and must stay last on both sides. It is read with readLong
			// to match the writeLong in writeToParcel.
			user.birthday = source.readLong();
			return user;
		}

		@Override
		public NetUser[] newArray(int size) {
			// Returns an array of the requested size in which every slot is null.
			return new NetUser[size];
		}
	};
	int approveAuth;
	int articleCount;
	long birthday;
	int fans;
	int follow;
	int followStatus;
	int gender;
	int groupAuth;
	int groupCount;
	String nickname;
	int online;
	String portrait;
	String sportrait;
	/**
	 * tags is neither written nor read by the parcel methods, so a NetUser rebuilt from a Parcel
	 * has tags null whatever the sender held.
	 */
	private String tags;
	int topicCount;
	int type;
	String userId;

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	public int getApproveAuth() {
		return this.approveAuth;
	}

	public int getArticleCount() {
		return this.articleCount;
	}

	public long getBirthday() {
		return birthday;
	}

	public int getFans() {
		return this.fans;
	}

	public int getFollow() {
		return follow;
	}

	public int getFollowStatus() {
		return this.followStatus;
	}

	public int getGender() {
		return this.gender;
	}

	public int getGroupAuth() {
		return groupAuth;
	}

	public int getGroupCount() {
		return this.groupCount;
	}

	public String getNickname() {
		return this.nickname;
	}

	public int getOnline() {
		return online;
	}

	public String getPortrait() {
		return this.portrait;
	}

	public String getSportrait() {
		return this.sportrait;
	}

	public String getTags() {
		return tags;
	}

	public int getTopicCount() {
		return this.topicCount;
	}

	public int getType() {
		return this.type;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setApproveAuth(int approveAuth) {
		this.approveAuth = approveAuth;
	}

	public void setArticleCount(int articleCount) {
		this.articleCount = articleCount;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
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

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setGroupAuth(int groupAuth) {
		this.groupAuth = groupAuth;
	}

	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public void setSportrait(String sportrait) {
		this.sportrait = sportrait;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nickname);
		dest.writeString(portrait);
		dest.writeString(sportrait);
		dest.writeString(userId);
		dest.writeInt(follow);
		dest.writeInt(fans);
		dest.writeInt(topicCount);
		dest.writeInt(articleCount);
		dest.writeInt(followStatus);
		dest.writeInt(type);
		dest.writeInt(approveAuth);
		dest.writeInt(groupAuth);
		dest.writeInt(groupCount);
		dest.writeInt(gender);
		dest.writeInt(online);
		dest.writeLong(birthday);
	}

}
