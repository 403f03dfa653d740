/*
 * Puts a newly posted comment at the top of the detail screen's comment list; a null comment or
 * one with an empty id is ignored.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.kk.poem.net.netbean.Comment;
import com.kk.poem.view.PoemArticleAddDialog2;

class CommentAddedListener implements PoemArticleAddDialog2.OnCommentAddedListener {

	private final PoemArticleDetailActivity activity;

	CommentAddedListener(PoemArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCommentAdded(Comment comment) {
		if (comment != null) {
			if (!TextUtils.isEmpty(comment.getCommentId())) {
				activity.comments.addFirst(comment);
				// The first comment attaches the adapter to the list view, and later comments only
				// notify the adapter.
				if (activity.comments.size() == 1) {
					activity.listView.setAdapter(activity.commentAdapter);
				} else {
					activity.commentAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
