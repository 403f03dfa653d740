package com.kk.poem.net.netbean;

import java.util.List;

/**
 * MessageCommentRet is a response envelope holding a status, a message and a list of
 * MessageComment entries.
 */
public class MessageCommentRet {
	private int status;
	private String message;
	/**
	 * data is null until setData is called, so callers should check for null before iterating.
	 */
	private List<MessageComment> data;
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
	public List<MessageComment> getData() {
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
	public void setData(List<MessageComment> data) {
		this.data = data;
	}
	
	
	/**
	 * MessageComment describes one comment notification. It carries the comment itself, any
	 * referenced comment, and a preview of the article it belongs to.
	 */
	public static class MessageComment {
		/**
		 * topicType, together with articleId and poemId, identifies what the comment is attached
		 * to. Which one applies is decided by callers, not by this class.
		 */
		private int topicType;	
		private String articleId;
		/**
		 * poemId is an int here, matching Article.poemId, while articleId is a String.
		 */
		private int poemId;
		private String commentId;
		private String content;
		private String createdNickname;
		private String createdPortrait;
		private String createdSportrait;
		/**
		 * createdTime is a long and defaults to 0 when the value is never set.
		 */
		private long createdTime;
		private String createdUserId;
		/**
		 * refContent and refNickname describe the comment being replied to. They are null when
		 * there is none.
		 */
		private String refContent;
		private String refNickname;
		/**
		 * articleImg and articleContent are a copy of the article's preview fields carried in the
		 * response. They are not looked up from an Article.
		 */
		private String articleImg;
		private String articleContent;
		/**
		 * @return the topicType
		 */
		public int getTopicType() {
			return topicType;
		}
		/**
		 * @return the articleId
		 */
		public String getArticleId() {
			return articleId;
		}
		/**
		 * @return the poemId
		 */
		public int getPoemId() {
			return poemId;
		}
		/**
		 * @return the commentId
		 */
		public String getCommentId() {
			return commentId;
		}
		/**
		 * @return the content
		 */
		public String getContent() {
			return content;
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
		 * @return the createdUserId
		 */
		public String getCreatedUserId() {
			return createdUserId;
		}
		/**
		 * @return the refContent
		 */
		public String getRefContent() {
			return refContent;
		}
		/**
		 * @return the refNickname
		 */
		public String getRefNickname() {
			return refNickname;
		}
		/**
		 * @return the articleImg
		 */
		public String getArticleImg() {
			return articleImg;
		}
		/**
		 * @return the articleContent
		 */
		public String getArticleContent() {
			return articleContent;
		}
		/**
		 * @param topicType the topicType to set
		 */
		public void setTopicType(int topicType) {
			this.topicType = topicType;
		}
		/**
		 * @param articleId the articleId to set
		 */
		public void setArticleId(String articleId) {
			this.articleId = articleId;
		}
		/**
		 * @param poemId the poemId to set
		 */
		public void setPoemId(int poemId) {
			this.poemId = poemId;
		}
		/**
		 * @param commentId the commentId to set
		 */
		public void setCommentId(String commentId) {
			this.commentId = commentId;
		}
		/**
		 * @param content the content to set
		 */
		public void setContent(String content) {
			this.content = content;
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
		 * @param createdUserId the createdUserId to set
		 */
		public void setCreatedUserId(String createdUserId) {
			this.createdUserId = createdUserId;
		}
		/**
		 * @param refContent the refContent to set
		 */
		public void setRefContent(String refContent) {
			this.refContent = refContent;
		}
		/**
		 * @param refNickname the refNickname to set
		 */
		public void setRefNickname(String refNickname) {
			this.refNickname = refNickname;
		}
		/**
		 * @param articleImg the articleImg to set
		 */
		public void setArticleImg(String articleImg) {
			this.articleImg = articleImg;
		}
		/**
		 * @param articleContent the articleContent to set
		 */
		public void setArticleContent(String articleContent) {
			this.articleContent = articleContent;
		}		
	}

}
