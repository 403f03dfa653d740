/*
 * Plain data holder for one comment: private fields, one getter and one setter each, and no
 * validation. It does not implement Parcelable, so unlike Article it cannot be put into a Parcel
 * as is. Every field stays null or zero until its setter is called, since nothing sets defaults.
 */
package com.kk.poem.net.netbean;

public class Comment {
	private String commentId;
    private String content;
    private String createdNickname;
    private String createdPortrait;
    private String createdSportrait;
    /**
     * createdTime is the only non-string field and stays 0 until setCreatedTime is called.
     */
    private long createdTime;
    private String createdUserId;
    /**
     * refContent and refNickname are stored and returned as given; nothing checks them against
     * commentId or any other comment.
     */
    private String refContent;
    private String refNickname;
    public String getCommentId() {
		return commentId;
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
	public String getRefContent() {
		return refContent;
	}
	public String getRefNickname() {
		return refNickname;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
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
	public void setRefContent(String refContent) {
		this.refContent = refContent;
	}
	public void setRefNickname(String refNickname) {
		this.refNickname = refNickname;
	}

}
