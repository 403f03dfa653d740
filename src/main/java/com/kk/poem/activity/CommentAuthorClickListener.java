/*
 * Opens the profile of a comment's author when that view is tapped, using the user id and nickname
 * stored on the comment and reaching the detail activity through the adapter.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.net.netbean.Comment;

class CommentAuthorClickListener implements View.OnClickListener {
    final PoemArticleDetailActivity.CommentAdapter adapter;
    final Comment comment;

    CommentAuthorClickListener(PoemArticleDetailActivity.CommentAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }


    @Override
    public void onClick(View view) {
        adapter.activity.openUserInfo(comment.getCreatedUserId(), comment.getCreatedNickname());
    }

}
