/*
 * Opens the profile of whoever wrote the tapped comment, using the item the adapter reports at
 * that position.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.Comment;

class CommentItemClickListener2 implements AdapterView.OnItemClickListener {

	private final PoemArticleDetailActivity activity;

	CommentItemClickListener2(PoemArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Comment c = (Comment) parent.getItemAtPosition(position);
		// A null item at the tapped position opens nothing.
		if (c != null) {
			activity.openUserInfo(c.getCreatedUserId(), c.getCreatedNickname());
		}
	}
}
