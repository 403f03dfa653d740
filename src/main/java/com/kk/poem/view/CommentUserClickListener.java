/*
 * Opens the profile screen of a comment's author when clicked, passing the author's id, nickname
 * and portrait to openUserInfo on the comment adapter's owner.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.net.netbean.MessageCommentRet;

class CommentUserClickListener implements View.OnClickListener {
	final MessageCommentRet.MessageComment comment;
	final MessageCommentFragment.CommentAdapter holder;

	CommentUserClickListener(MessageCommentFragment.CommentAdapter h,
			MessageCommentRet.MessageComment comment) {
		this.holder = h;
		this.comment = comment;
	}

	@Override
	public void onClick(View v) {
		holder.owner.openUserInfo(comment.getCreatedUserId(),
				comment.getCreatedNickname(), comment.getCreatedPortrait());
	}
}
