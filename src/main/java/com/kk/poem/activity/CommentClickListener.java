/*
 * Click handler bound to one comment row of the article detail adapter; a click opens that comment
 * author's profile through the adapter's activity, passing the user id, nickname and portrait.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.net.netbean.Comment;

class CommentClickListener implements View.OnClickListener {
    final BBSArticleDetailActivity.CommentAdapter adapter;
    final Comment comment;
    CommentClickListener(BBSArticleDetailActivity.CommentAdapter a, Comment c) {
        adapter = a;
        comment = c;
    }
    @Override
    public void onClick(View v) {
        adapter.activity.openUserInfo(comment.getCreatedUserId(), comment.getCreatedNickname(), comment.getCreatedPortrait());
    }
}
