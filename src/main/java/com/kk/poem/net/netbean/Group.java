/*
 * Holds one group as a mutable bean that can be written into and rebuilt from an Android Parcel.
 * Fields are package-private so GroupCreator, in the same package, can assign them directly while
 * unparceling. writeToParcel writes nine strings, six ints and one long in a fixed order.
 * GroupCreator.createFromParcel reads them back in that same order. Getters and setters pass
 * values through with no checks.
 */
package com.kk.poem.net.netbean;

import android.os.Parcel;
import android.os.Parcelable;

public class Group implements Parcelable{
	String groupId;
	String name;
	String description;
	String createdUserId;
	String createdNickname;
	String createdPortrait;
	String createdSportrait;
	String img;
	/**
	 * localGroupName and localGroupType are written and read along with every other field, so they
	 * survive a Parcel round trip.
	 */
	String localGroupName;
	int topicCount;               // 该圈子的主题总数
	int memberCount;
	int joinStatus; // 针对当前用户，该圈子的加入状态
	int status; // 圈子的状态
	int shouldLoadFromNetwork;
	int localGroupType;  // 本地显示的type
	long createdTime;
	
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
	public String getDescription() {
		return description;
	}
	public String getGroupId() {
		return groupId;
	}
	public String getImg() {
		return img;
	}
	public int getJoinStatus() {
		return joinStatus;
	}
	public String getLocalGroupName() {
		return localGroupName;
	}
	public int getLocalGroupType() {
		return localGroupType;
	}
	public int getMemberCount() {
		return memberCount;
	}
	public String getName() {
		return name;
	}
	public int getShouldLoadFromNetwork() {
		return shouldLoadFromNetwork;
	}
	public int getStatus() {
		return status;
	}
	public int getTopicCount() {
		return topicCount;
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
	public void setDescription(String description) {
		this.description = description;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public void setJoinStatus(int joinStatus) {
		this.joinStatus = joinStatus;
	}
	public void setLocalGroupName(String localGroupName) {
		this.localGroupName = localGroupName;
	}
	public void setLocalGroupType(int localGroupType) {
		this.localGroupType = localGroupType;
	}
	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setShouldLoadFromNetwork(int shouldLoadFromNetwork) {
		this.shouldLoadFromNetwork = shouldLoadFromNetwork;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}
	
	@Override
	public int describeContents() {
		// Zero: nothing here needs special handling such as file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence defines the Parcel layout that GroupCreator reads. Any change to the
		// fields or their order must be made in both places, or later values land in the wrong
		// fields.
		dest.writeString(groupId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(createdUserId);
		dest.writeString(createdNickname);
		dest.writeString(createdPortrait);
		dest.writeString(createdSportrait);
		dest.writeString(img);
		dest.writeString(localGroupName);
		
		dest.writeInt(topicCount);
		dest.writeInt(memberCount);
		dest.writeInt(joinStatus);
		dest.writeInt(status);
		dest.writeInt(shouldLoadFromNetwork);
		dest.writeInt(localGroupType);
		// createdTime is the only long and is written last; GroupCreator reads it last with
		// readLong.
		dest.writeLong(createdTime);
	}
	/**
	 * Android finds this required public static CREATOR field when it unparcels a Group.
	 */
	public static final Parcelable.Creator<Group> CREATOR = new GroupCreator();
	
}
