/*
 * Holds one article as a mutable bean that can be written into and rebuilt from an Android Parcel.
 * Fields are package-private so ArticleCreator, in the same package, can fill them directly
 * without setters. writeToParcel writes the fields in a fixed order: ten strings, then nine ints,
 * then one long. ArticleCreator.createFromParcel reads them back in exactly that order. Getters
 * and setters pass values through with no checks.
 */
package com.kk.poem.net.netbean;

import android.os.Parcel;
import android.os.Parcelable;

public class Article implements Parcelable{
	/**
	 * Package-private rather than private because ArticleCreator assigns these fields directly
	 * while unparceling; making them private would break that class.
	 */
	String topicId;
	String topicTitle;
	String articleId;
	String content;
	String img;
	String audio;
	String createdUserId;
	String createdNickname;
	String createdPortrait;
	String createdSportrait;
	int praise;
	int comment;
	int followStatus;
	int view;
	int praiseStatus; // 针对当前用户，该主题的被赞的状态
	int shouldLoadFromNetwork;
	int groupType;
	int topicType;
	int poemId;
	long createdTime;
	public String getArticleId() {
		return articleId;
	}
	public String getAudio() {
		return audio;
	}
	public int getComment() {
		return comment;
	}
	public String getContent() {
		return content;
	}
	public String getCreatedNickname() {
		return createdNickname;
	}
	public String getCreatedPortrait() {
		return createdPortrait;
	}
	public String getCreatedSportrait() {
		return createdSportrait;
	}
	
	public long getCreatedTime() {
		return createdTime;
	}
	public String getCreatedUserId() {
		return createdUserId;
	}
	public int getFollowStatus() {
		return followStatus;
	}
	public int getGroupType() {
		return groupType;
	}
	public String getImg() {
		return img;
	}
	public int getPoemId() {
		return poemId;
	}
	public int getPraise() {
		return praise;
	}
	public int getPraiseStatus() {
		return praiseStatus;
	}
	public int getShouldLoadFromNetwork() {
		return shouldLoadFromNetwork;
	}
	public String getTopicId() {
		return topicId;
	}
	public String getTopicTitle() {
		return topicTitle;
	}
	public int getTopicType() {
		return topicType;
	}
	public int getView() {
		return view;
	}
	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}
	public void setAudio(String audio) {
		this.audio = audio;
	}
	public void setComment(int comment) {
		this.comment = comment;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreatedNickname(String createdNickname) {
		this.createdNickname = createdNickname;
	}
	public void setCreatedPortrait(String createdPortrait) {
		this.createdPortrait = createdPortrait;
	}
	public void setCreatedSportrait(String createdSportrait) {
		this.createdSportrait = createdSportrait;
	}
	
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
	public void setCreatedUserId(String createdUserId) {
		this.createdUserId = createdUserId;
	}
	public void setFollowStatus(int followStatus) {
		this.followStatus = followStatus;
	}
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public void setPoemId(int poemId) {
		this.poemId = poemId;
	}
	public void setPraise(int praise) {
		this.praise = praise;
	}
	public void setPraiseStatus(int praiseStatus) {
		this.praiseStatus = praiseStatus;
	}
	public void setShouldLoadFromNetwork(int shouldLoadFromNetwork) {
		this.shouldLoadFromNetwork = shouldLoadFromNetwork;
	}
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}
	public void setTopicType(int topicType) {
		this.topicType = topicType;
	}
	public void setView(int view) {
		this.view = view;
	}
	@Override
	public int describeContents() {
		// Zero means the parcel holds no special objects such as file descriptors; every field
		// here is a plain string or number.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// This write order is the whole Parcel layout, because a Parcel carries no field names.
		// ArticleCreator reads the same fields in the same sequence. Adding, removing or
		// reordering a field here needs the identical change there, or every later value is read
		// into the wrong field.
		dest.writeString(topicId);
		dest.writeString(topicTitle);
		dest.writeString(articleId);
		dest.writeString(content);
		dest.writeString(img);
		dest.writeString(audio);
		dest.writeString(createdUserId);
		dest.writeString(createdNickname);
		dest.writeString(createdPortrait);
		dest.writeString(createdSportrait);
		dest.writeInt(praise);
		dest.writeInt(comment);
		dest.writeInt(followStatus);
		dest.writeInt(view);
		dest.writeInt(praiseStatus);
		dest.writeInt(shouldLoadFromNetwork);
		dest.writeInt(groupType);
		dest.writeInt(topicType);
		dest.writeInt(poemId);
		// createdTime is the only long and goes last, matching the final readLong in
		// ArticleCreator.
		dest.writeLong(createdTime);
	}
	/**
	 * Android looks up this public static field named CREATOR to rebuild an Article from a Parcel;
	 * its name and static final form are required by the Parcelable contract.
	 */
	public static final Parcelable.Creator<Article> CREATOR = new ArticleCreator();
}
