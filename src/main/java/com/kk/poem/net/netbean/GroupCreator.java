/*
 * Rebuilds a Group from a Parcel filled by Group.writeToParcel, reading nine strings, six ints and
 * one long in the order they were written.
 */
package com.kk.poem.net.netbean;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupCreator implements Parcelable.Creator<Group> {

	@Override
	public Group createFromParcel(Parcel source) {
		Group group = new Group();
		// Each read matches one write in Group.writeToParcel by position only, so the two lists
		// must stay in step.
		group.groupId = source.readString();
		group.name = source.readString();
		group.description = source.readString();
		group.createdUserId = source.readString();
		group.createdNickname = source.readString();
		group.createdPortrait = source.readString();
		group.createdSportrait = source.readString();
		group.img = source.readString();
		group.localGroupName = source.readString();
		group.topicCount = source.readInt();
		group.memberCount = source.readInt();
		group.joinStatus = source.readInt();
		group.status = source.readInt();
		group.shouldLoadFromNetwork = source.readInt();
		group.localGroupType = source.readInt();
		group.createdTime = source.readLong();
		return group;
	}

	@Override
	public Group[] newArray(int size) {
		return new Group[size];
	}
}
