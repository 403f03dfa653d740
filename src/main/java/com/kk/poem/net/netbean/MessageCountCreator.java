/*
 * Rebuilds a MessageCountRet.MessageCount from a Parcel by reading its nine int counters in the
 * order MessageCount.writeToParcel wrote them.
 */
package com.kk.poem.net.netbean;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageCountCreator implements Parcelable.Creator<MessageCountRet.MessageCount> {

	@Override
	public MessageCountRet.MessageCount createFromParcel(Parcel source) {
		MessageCountRet.MessageCount messageCount = new MessageCountRet.MessageCount();
		// Direct field access works because MessageCount's fields are package-private. The read
		// order must match the write order exactly, including newEvent in seventh place.
		messageCount.commentCount = source.readInt();
		messageCount.praiseCount = source.readInt();
		messageCount.fansCount = source.readInt();
		messageCount.topicReplyMy = source.readInt();
		messageCount.topicReplyFollow = source.readInt();
		messageCount.topicAudit = source.readInt();
		messageCount.newEvent = source.readInt();
		messageCount.poemCommentCount = source.readInt();
		messageCount.poemPraiseCount = source.readInt();
		return messageCount;
	}

	@Override
	public MessageCountRet.MessageCount[] newArray(int size) {
		return new MessageCountRet.MessageCount[size];
	}
}
