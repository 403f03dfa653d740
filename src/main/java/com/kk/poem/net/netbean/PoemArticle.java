/*
 * Holds one article record, with its topic, text, media, creator, group and counter fields, and
 * passes it between Android components as a Parcelable. writeToParcel writes eleven strings, nine
 * ints and one long in a fixed order, and CREATOR reads them back in the same order into a new
 * instance, so both lists must be edited together. isLocalRecord and localRecordId sit outside the
 * parcel and exist only on the instance that set them. equals compares articles by articleId
 * alone.
 */
package com.kk.poem.net.netbean;

import android.os.Parcel;
import android.os.Parcelable;

public class PoemArticle implements Parcelable {

	/**
	 * Fills fields directly rather than through setters. The read order must mirror writeToParcel;
	 * for example, topicId is the first string read because it is the first string written.
	 */
	public static final Parcelable.Creator<PoemArticle> CREATOR = new Creator<PoemArticle>() {

		@Override
		public PoemArticle createFromParcel(Parcel source) {
			PoemArticle poemArticle = new PoemArticle();
			poemArticle.topicId = source.readString();
			poemArticle.topicTitle = source.readString();
			poemArticle.articleId = source.readString();
			poemArticle.content = source.readString();
			poemArticle.img = source.readString();
			poemArticle.audio = source.readString();
			poemArticle.createdUserId = source.readString();
			poemArticle.createdNickname = source.readString();
			poemArticle.createdPortrait = source.readString();
			poemArticle.createdSportrait = source.readString();
			poemArticle.groupName = source.readString();
			poemArticle.groupType = source.readInt();
			poemArticle.praise = source.readInt();
			poemArticle.comment = source.readInt();
			poemArticle.view = source.readInt();
			poemArticle.followStatus = source.readInt();
			poemArticle.praiseStatus = source.readInt();
			poemArticle.topicType = source.readInt();
			poemArticle.poemId = source.readInt();
			// shouldLoadFromNetwork travels as an int, not a boolean, so any value the sender set
			// comes through unchanged.
			poemArticle.shouldLoadFromNetwork = source.readInt();
			// createdTime is the only long and is read last, matching the final writeLong.
			poemArticle.createdTime = source.readLong();
			return poemArticle;
		}

		@Override
		public PoemArticle[] newArray(int size) {
			return new PoemArticle[size];
		}
	};
	/**
	 * articleId is the only key equals uses. Changing it on an object already held in a collection
	 * changes which entries that object matches.
	 */
	String articleId;
	String audio;
	int comment;
	String content;
	String createdNickname;
	String createdPortrait;
	String createdSportrait;
	long createdTime;
	String createdUserId;
	int followStatus;
	String groupName;
	int groupType;
	String img;
	/**
	 * Not written to or read from the parcel, so after a round trip through CREATOR this is false
	 * and localRecordId is 0.
	 */
	private boolean isLocalRecord;
	private int localRecordId;
	int poemId;
	int praise;
	int praiseStatus;
	int shouldLoadFromNetwork;
	String topicId;
	String topicTitle;
	int topicType;
	int view;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also accepts subclasses of PoemArticle, so a subclass instance with the same
		// articleId compares equal.
		if (o == null || !(o instanceof PoemArticle)) {
			return false;
		}
		// Equal when both are the same object, or when this articleId is non-null and equals the
		// other's; all other fields are ignored. Example: two instances with articleId "a1" but
		// different content are equal. Two distinct instances with null articleId are not equal,
		// though each still equals itself.
		return o == this || this.articleId != null && this.articleId.equals(((PoemArticle) o).articleId);
	}

	public String getArticleId() {
		return articleId;
	}

	public String getAudio() {
		return this.audio;
	}

	public int getComment() {
		return comment;
	}

	public String getContent() {
		return this.content;
	}

	public String getCreatedNickname() {
		return this.createdNickname;
	}

	public String getCreatedPortrait() {
		return this.createdPortrait;
	}

	public String getCreatedSportrait() {
		return createdSportrait;
	}

	public long getCreatedTime() {
		return this.createdTime;
	}

	public String getCreatedUserId() {
		return this.createdUserId;
	}

	public int getFollowStatus() {
		return this.followStatus;
	}

	public String getGroupName() {
		return this.groupName;
	}

	public int getGroupType() {
		return this.groupType;
	}

	public String getImg() {
		return this.img;
	}

	public int getLocalRecordId() {
		return localRecordId;
	}

	public int getPoemId() {
		return this.poemId;
	}

	public int getPraise() {
		return this.praise;
	}

	/**
	 * 点赞状态
	 */
	public int getPraiseStatus() {
		return this.praiseStatus;
	}

	public int getShouldLoadFromNetwork() {
		return shouldLoadFromNetwork;
	}

	public String getTopicId() {
		return this.topicId;
	}

	public String getTopicTitle() {
		return this.topicTitle;
	}

	public int getTopicType() {
		return this.topicType;
	}

	public int getView() {
		return view;
	}

	public boolean isLocalRecord() {
		return isLocalRecord;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	/**
	 * The argument is stored into audio as given, with no check that it is non-null or well
	 * formed.
	 */
	public void setAudio(String url) {
		this.audio = url;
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

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setLocalRecord(boolean isLocalRecord) {
		this.isLocalRecord = isLocalRecord;
	}

	public void setLocalRecordId(int localRecordId) {
		this.localRecordId = localRecordId;
	}

	public void setPoemId(int poemId) {
		this.poemId = poemId;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	/**
	 * 点赞状态
	 */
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
	public void writeToParcel(Parcel dest, int flags) {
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
		dest.writeString(groupName);
		dest.writeInt(groupType);
		dest.writeInt(praise);
		dest.writeInt(comment);
		dest.writeInt(view);
		dest.writeInt(followStatus);
		dest.writeInt(praiseStatus);
		dest.writeInt(topicType);
		dest.writeInt(poemId);
		dest.writeInt(shouldLoadFromNetwork);
		dest.writeLong(createdTime);
	}

}
