/*
 * Holds a server reply made of a status code, a message and a list of MessagePraise entries, each
 * a flat set of article, poem, creator and time values. The outer class and the nested entry only
 * store and return values. Nothing here parses, checks or converts them, so callers read status
 * and data themselves.
 */
package com.kk.poem.net.netbean;

import java.util.List;

public class MessagePraiseRet {
	/**
	 * Null until setData is called. The setter keeps the caller's list reference, so later changes
	 * to that list show through getData.
	 */
	private List<MessagePraise> data;
	private String message;
	private int status;

	public List<MessagePraise> getData() {
		return this.data;
	}

	public String getMessage() {
		return this.message;
	}

	public int getStatus() {
		return this.status;
	}

	public void setData(List<MessagePraise> data) {
		this.data = data;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Static nested, so entries can be created without an outer MessagePraiseRet. Unset String
	 * fields read as null and unset numbers read as 0.
	 */
	public static class MessagePraise {
		private String articleId;

		private String content;

		private String createdNickname;

		private String createdPortrait;

		private String createdSportrait;
		/**
		 * Kept as a raw long, with no unit or time zone applied here.
		 */
		private long createdTime;

		private String createdUserId;

		private String img;
		private int poemId;
		private int topicType;

		public String getArticleId() {
			return this.articleId;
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

		public String getImg() {
			return this.img;
		}

		public int getPoemId() {
			return this.poemId;
		}

		public int getTopicType() {
			return this.topicType;
		}

		public void setArticleId(String articleId) {
			this.articleId = articleId;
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

		public void setImg(String img) {
			this.img = img;
		}

		public void setPoemId(int poemId) {
			this.poemId = poemId;
		}

		public void setTopicType(int topicType) {
			this.topicType = topicType;
		}

	}

}
