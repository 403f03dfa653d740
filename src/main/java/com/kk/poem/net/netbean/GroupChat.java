/*
 * Plain data holder for a group entry: private fields, one getter and one setter each, and no
 * checks. Unlike Group it does not implement Parcelable, so it cannot be written to a Parcel
 * directly.
 */
package com.kk.poem.net.netbean;

public class GroupChat {
	private String groupId;
    private String name;
    private String img;
    private int groupType;
    /**
     * role is stored as a bare int; this class gives no meaning to its values.
     */
    private int role;
    private int memberCount;
    /**
     * lastReplyTime is the only long field; like the ints, it stays 0 until set.
     */
    private long lastReplyTime;
    private String description;
    public String getDescription() {
		return description;
	}
	public String getGroupId() {
		return groupId;
	}
	public int getGroupType() {
		return groupType;
	}
	public String getImg() {
		return img;
	}
	public long getLastReplyTime() {
		return lastReplyTime;
	}
	public int getMemberCount() {
		return memberCount;
	}
	public String getName() {
		return name;
	}
	public int getRole() {
		return role;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public void setLastReplyTime(long lastReplyTime) {
		this.lastReplyTime = lastReplyTime;
	}
	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setRole(int role) {
		this.role = role;
	}

}
