package com.kk.poem.net.netbean;

import java.util.List;

/**
 * FriendNewsResp is a response envelope: a status code, a message, and a list of FriendNewsInfo
 * entries.
 */
public class FriendNewsResp{

	
	/**
	 * The meaning of the status values is not defined in this class. Callers decide what counts as
	 * success.
	 */
	private int status;
    private String message;
    /**
     * data stays null until setData is called, so callers must handle a null list as well as an
     * empty one.
     */
    private List<FriendNewsInfo> data;
	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * @return the data
	 */
	public List<FriendNewsInfo> getData() {
		return data;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * @param data the data to set
	 */
	public void setData(List<FriendNewsInfo> data) {
		this.data = data;
	}
	
	/**
	 * Each FriendNewsInfo entry combines article, group and topic fields in one flat object.
	 * Fields that do not apply to a given entry stay null or 0.
	 */
	public static class FriendNewsInfo{
		private String articleContent;
	    private String articleId;
	    private String articleImg;
	    /**
	     * The created* fields and the plain nickname/portrait/sportrait fields are kept
	     * separately. Both sets exist on every entry and neither is derived from the other.
	     */
	    private String createdNickname;
	    private String createdPortrait;
	    private String createdSportrait;
	    /**
	     * createdTime is a long, like the other beans in this package.
	     */
	    private long createdTime;
	    /**
	     * event is an int code whose values are not interpreted here. It is only stored and
	     * returned.
	     */
	    private int event;
	    private String groupDesc;
	    private String groupId;
	    private String groupImg;
	    private String groupName;
	    private String nickname;
	    private String portrait;
	    private String sportrait;
	    private String topicDesc;
	    private String topicId;
	    /**
	     * topicReply and topicView are ints, so they default to 0 when they are never set.
	     */
	    private int topicReply;
	    private String topicTitle;
	    /**
	     * This class is not Parcelable. Only Article, Group and MessageCount in this package are.
	     */
	    private int topicView;
		/**
		 * @return the articleContent
		 */
		public String getArticleContent() {
			return articleContent;
		}
		/**
		 * @return the articleId
		 */
		public String getArticleId() {
			return articleId;
		}
		/**
		 * @return the articleImg
		 */
		public String getArticleImg() {
			return articleImg;
		}
		/**
		 * @return the createdNickname
		 */
		public String getCreatedNickname() {
			return createdNickname;
		}
		/**
		 * @return the createdPortrait
		 */
		public String getCreatedPortrait() {
			return createdPortrait;
		}
		/**
		 * @return the createdSportrait
		 */
		public String getCreatedSportrait() {
			return createdSportrait;
		}
		/**
		 * @return the createdTime
		 */
		public long getCreatedTime() {
			return createdTime;
		}
		/**
		 * @return the event
		 */
		public int getEvent() {
			return event;
		}
		/**
		 * @return the groupDesc
		 */
		public String getGroupDesc() {
			return groupDesc;
		}
		/**
		 * @return the groupId
		 */
		public String getGroupId() {
			return groupId;
		}
		/**
		 * @return the groupImg
		 */
		public String getGroupImg() {
			return groupImg;
		}
		/**
		 * @return the groupName
		 */
		public String getGroupName() {
			return groupName;
		}
		/**
		 * @return the nickname
		 */
		public String getNickname() {
			return nickname;
		}
		/**
		 * @return the portrait
		 */
		public String getPortrait() {
			return portrait;
		}
		/**
		 * @return the sportrait
		 */
		public String getSportrait() {
			return sportrait;
		}
		/**
		 * @return the topicDesc
		 */
		public String getTopicDesc() {
			return topicDesc;
		}
		/**
		 * @return the topicId
		 */
		public String getTopicId() {
			return topicId;
		}
		/**
		 * @return the topicReply
		 */
		public int getTopicReply() {
			return topicReply;
		}
		/**
		 * @return the topicTitle
		 */
		public String getTopicTitle() {
			return topicTitle;
		}
		/**
		 * @return the topicView
		 */
		public int getTopicView() {
			return topicView;
		}
		/**
		 * @param articleContent the articleContent to set
		 */
		public void setArticleContent(String articleContent) {
			this.articleContent = articleContent;
		}
		/**
		 * @param articleId the articleId to set
		 */
		public void setArticleId(String articleId) {
			this.articleId = articleId;
		}
		/**
		 * @param articleImg the articleImg to set
		 */
		public void setArticleImg(String articleImg) {
			this.articleImg = articleImg;
		}
		/**
		 * @param createdNickname the createdNickname to set
		 */
		public void setCreatedNickname(String createdNickname) {
			this.createdNickname = createdNickname;
		}
		/**
		 * @param createdPortrait the createdPortrait to set
		 */
		public void setCreatedPortrait(String createdPortrait) {
			this.createdPortrait = createdPortrait;
		}
		/**
		 * @param createdSportrait the createdSportrait to set
		 */
		public void setCreatedSportrait(String createdSportrait) {
			this.createdSportrait = createdSportrait;
		}
		/**
		 * @param createdTime the createdTime to set
		 */
		public void setCreatedTime(long createdTime) {
			this.createdTime = createdTime;
		}
		/**
		 * @param event the event to set
		 */
		public void setEvent(int event) {
			this.event = event;
		}
		/**
		 * @param groupDesc the groupDesc to set
		 */
		public void setGroupDesc(String groupDesc) {
			this.groupDesc = groupDesc;
		}
		/**
		 * @param groupId the groupId to set
		 */
		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}
		/**
		 * @param groupImg the groupImg to set
		 */
		public void setGroupImg(String groupImg) {
			this.groupImg = groupImg;
		}
		/**
		 * @param groupName the groupName to set
		 */
		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}
		/**
		 * @param nickname the nickname to set
		 */
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		/**
		 * @param portrait the portrait to set
		 */
		public void setPortrait(String portrait) {
			this.portrait = portrait;
		}
		/**
		 * @param sportrait the sportrait to set
		 */
		public void setSportrait(String sportrait) {
			this.sportrait = sportrait;
		}
		/**
		 * @param topicDesc the topicDesc to set
		 */
		public void setTopicDesc(String topicDesc) {
			this.topicDesc = topicDesc;
		}
		/**
		 * @param topicId the topicId to set
		 */
		public void setTopicId(String topicId) {
			this.topicId = topicId;
		}
		/**
		 * @param topicReply the topicReply to set
		 */
		public void setTopicReply(int topicReply) {
			this.topicReply = topicReply;
		}
		/**
		 * @param topicTitle the topicTitle to set
		 */
		public void setTopicTitle(String topicTitle) {
			this.topicTitle = topicTitle;
		}
		/**
		 * @param topicView the topicView to set
		 */
		public void setTopicView(int topicView) {
			this.topicView = topicView;
		}
	    

	}


}
