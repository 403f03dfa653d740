/*
 * Wraps a reply made of an int status, a message string and one MessageCount as data. MessageCount
 * holds nine int counters and offers two sums over them. It can be parceled through
 * MessageCountCreator, which reads the counters in the same order writeToParcel writes them. The
 * outer wrapper is not Parcelable; only its data object is.
 */
package com.kk.poem.net.netbean;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageCountRet {
	private int status;
	private String message;
	/**
	 * data stays null until setData is called, so callers of getData must allow for that.
	 */
	private MessageCount data;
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
	public MessageCount getData() {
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
	public void setData(MessageCount data) {
		this.data = data;
	}
	
	
	public static class MessageCount implements Parcelable {
		int commentCount;
		int praiseCount;
		int fansCount;
		int topicReplyMy;
		int topicReplyFollow;
		int topicAudit;
		int newEvent;
		int poemCommentCount;
		int poemPraiseCount;
		public int getCommentCount() {
			return commentCount;
		}
		/**
		 * Adds six counters, leaving out topicReplyMy, topicReplyFollow and newEvent. With comment
		 * 1, praise 2, fans 0, audit 0, poemComment 1 and poemPraise 2, it returns 6 whatever the
		 * topic-reply counts are.
		 */
		public int getCountWithoutTopicReply() {
			return commentCount + praiseCount + fansCount + topicAudit + poemCommentCount + poemPraiseCount;
		}
		public int getFansCount() {
			return fansCount;
		}
		public int getNewEvent() {
			return newEvent;
		}
		public int getPoemCommentCount() {
			return poemCommentCount;
		}
		public int getPoemPraiseCount() {
			return poemPraiseCount;
		}
		public int getPraiseCount() {
			return praiseCount;
		}
		public int getTopicAudit() {
			return topicAudit;
		}
		public int getTopicReplyFollow() {
			return topicReplyFollow;
		}
		public int getTopicReplyMy() {
			return topicReplyMy;
		}
		
		/**
		 * Adds eight counters, everything except newEvent. With the numbers above plus
		 * topicReplyMy 3 and topicReplyFollow 1, it gives 10. newEvent never counts, so a value of
		 * 5 there still leaves the total at 10.
		 */
		public int getTotalCount() {
			return commentCount + praiseCount + fansCount + topicReplyMy + topicReplyFollow + topicAudit + poemCommentCount + poemPraiseCount;
		}
		public void setCommentCount(int commentCount) {
			this.commentCount = commentCount;
		}
		public void setFansCount(int fansCount) {
			this.fansCount = fansCount;
		}
		public void setNewEvent(int newEvent) {
			this.newEvent = newEvent;
		}
		public void setPoemCommentCount(int poemCommentCount) {
			this.poemCommentCount = poemCommentCount;
		}
		public void setPoemPraiseCount(int poemPraiseCount) {
			this.poemPraiseCount = poemPraiseCount;
		}
		public void setPraiseCount(int praiseCount) {
			this.praiseCount = praiseCount;
		}
		public void setTopicAudit(int topicAudit) {
			this.topicAudit = topicAudit;
		}
		public void setTopicReplyFollow(int topicReplyFollow) {
			this.topicReplyFollow = topicReplyFollow;
		}
		public void setTopicReplyMy(int topicReplyMy) {
			this.topicReplyMy = topicReplyMy;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// This write order defines the Parcel layout that MessageCountCreator reads, so change
			// both together.
			dest.writeInt(commentCount);
			dest.writeInt(praiseCount);
			dest.writeInt(fansCount);
			dest.writeInt(topicReplyMy);
			dest.writeInt(topicReplyFollow);
			dest.writeInt(topicAudit);
			dest.writeInt(newEvent);
			dest.writeInt(poemCommentCount);
			dest.writeInt(poemPraiseCount);
		}
		public static final Parcelable.Creator<MessageCount> CREATOR = new MessageCountCreator();
	}

}
