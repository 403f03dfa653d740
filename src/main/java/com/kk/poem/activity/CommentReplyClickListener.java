/*
 * Handles a tap on a comment's reply control. A logged-out user is sent to login; a logged-in user
 * gets the reply dialog, addressed by the comment author's nickname and the comment id.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.net.netbean.Comment;

class CommentReplyClickListener implements View.OnClickListener {
    final PoemArticleDetailActivity.CommentAdapter adapter;
    final Comment comment;

    CommentReplyClickListener(PoemArticleDetailActivity.CommentAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }


    @Override
    public void onClick(View view) {
        if (!adapter.activity.userManager.isLoggedIn()) {
            adapter.activity.openLogin();
        } else {
            //reply to comment
            adapter.activity.showArticleDialog(comment.getCreatedNickname(), comment.getCommentId());
        }
    }

}
