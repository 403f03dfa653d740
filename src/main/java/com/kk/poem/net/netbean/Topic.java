/*
 * Carries one topic's data (identifiers, author fields, counters, flags and three timestamps) and
 * lets it travel through an Android Parcel. writeToParcel flattens the fields in a fixed order of
 * nine strings, then nine ints, then three longs. CREATOR.createFromParcel reads them back in
 * exactly that order, so the two must always change together. Equality rests only on the topic id,
 * and the remaining members are plain getters and setters.
 */
package com.kk.poem.net.netbean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Fields have package access, so CREATOR and same-package classes can set them directly without
 * the setters. Each int and long starts at 0 and each String starts as null until it is set.
 */
public class Topic implements Parcelable {
    String cover;
    String createdNickname;
    String createdPortrait;
    String createdSportrait;
    long createdTime;
    String createdUserId;
    String description;
    int followStatus;
    String groupId;
    int groupType;
    int newCount;
    int reply;
    int shouldLoadFromNetwork;
    int status;
    String title;
    int top;
    long topTime;
    String topicId;
    int type;
    long updatedTime;
    int view;

    /**
     * Returns 0 because no field is a file descriptor, so the parcel needs no special handling.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel has no field names, so reading relies purely on position. To add a field, insert
     * its write here and its read in createFromParcel at the same index. Otherwise every later
     * value is read into the wrong field. The flags argument is not used.
     */
    public void writeToParcel(Parcel out, int paramInt) {
        out.writeString(this.topicId);
        out.writeString(this.title);
        out.writeString(this.description);
        out.writeString(this.createdNickname);
        out.writeString(this.createdUserId);
        out.writeString(this.createdPortrait);
        out.writeString(this.createdSportrait);
        out.writeString(this.groupId);
        out.writeString(this.cover);
        out.writeInt(this.reply);
        out.writeInt(this.view);
        out.writeInt(this.followStatus);
        out.writeInt(this.status);
        out.writeInt(this.newCount);
        out.writeInt(this.shouldLoadFromNetwork);
        out.writeInt(this.groupType);
        out.writeInt(this.top);
        out.writeInt(this.type);
        out.writeLong(this.createdTime);
        out.writeLong(this.topTime);
        out.writeLong(this.updatedTime);
    }

    @Override
    public boolean equals(Object obj) {
        // Starts false, so the result is not-equal for a null argument, for a non-Topic, or when
        // either side has a null or empty topicId.
        boolean flag = false;
        if (obj != null) {
            if (!(obj instanceof Topic))
                return flag;
            Topic topic = (Topic) obj;
            // The result depends on the id only when both ids are non-empty. For example, a Topic
            // with id 42 equals any other Topic with id 42, whatever its title or counters.
            if (!TextUtils.isEmpty(topic.getTopicId())
                    && !TextUtils.isEmpty(topicId)) {
                return topic.getTopicId().equals(topicId);
            }
        }
        return flag;
    }

    public String getCover() {
        return cover;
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

    public String getDescription() {
        return description;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getGroupType() {
        return groupType;
    }

    public int getNewCount() {
        return newCount;
    }

    public int getReply() {
        return reply;
    }

    public int getShouldLoadFromNetwork() {
        return shouldLoadFromNetwork;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getTop() {
        return top;
    }

    public long getTopTime() {
        return topTime;
    }

    public String getTopicId() {
        return topicId;
    }

    public int getType() {
        return type;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public int getView() {
        return view;
    }

    public void setCover(String cover) {
        this.cover = cover;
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

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public void setShouldLoadFromNetwork(int shouldLoadFromNetwork) {
        this.shouldLoadFromNetwork = shouldLoadFromNetwork;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setView(int view) {
        this.view = view;
    }

    /**
     * Rebuilds a Topic for Parcelable consumers. It must stay public static final and be named
     * CREATOR so the platform can find it.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            // Reads must mirror writeToParcel exactly: nine strings, nine ints, then three longs
            // in the same sequence. A mismatch does not fail; it shifts every later field.
            Topic topic = new Topic();
            topic.topicId = source.readString();
            topic.title = source.readString();
            topic.description = source.readString();
            topic.createdNickname = source.readString();
            topic.createdUserId = source.readString();
            topic.createdPortrait = source.readString();
            topic.createdSportrait = source.readString();
            topic.groupId = source.readString();
            topic.cover = source.readString();

            topic.reply = source.readInt();
            topic.view = source.readInt();
            topic.followStatus = source.readInt();
            topic.status = source.readInt();
            topic.newCount = source.readInt();
            topic.shouldLoadFromNetwork = source.readInt();
            topic.groupType = source.readInt();
            topic.top = source.readInt();
            topic.type = source.readInt();

            // The three timestamps are read as longs to match writeLong. Reading them as ints
            // would desynchronise the rest of the data.
            topic.createdTime = source.readLong();
            topic.topTime = source.readLong();
            topic.updatedTime = source.readLong();
            return topic;
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

}
