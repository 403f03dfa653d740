/*
 * Opens the profile of the user who wrote a comment when that comment's user view is tapped,
 * passing the stored user id and nickname to the detail activity.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.net.netbean.Comment;

class CommentUserClickListener implements View.OnClickListener {
    final PoemArticleDetailActivity.CommentAdapter adapter;
    final Comment comment;

    CommentUserClickListener(PoemArticleDetailActivity.CommentAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View view) {
        adapter.activity.openUserInfo(comment.getCreatedUserId(), comment.getCreatedNickname());
    }
}
