/*
 * Turns a tap on a comment row into a reply to that comment. It stores the comment's id on the
 * activity, sets the reply box hint from the commenter's nickname, then opens the keyboard.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.R;
import com.kk.poem.net.netbean.Comment;

class BbsCommentItemClickListener implements AdapterView.OnItemClickListener {
    final BBSArticleDetailActivity activity;
    
    BbsCommentItemClickListener(BBSArticleDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // 点击评论，打开评论输入框
        Comment item = (Comment) parent.getItemAtPosition(position);
        // A null item leaves the reply target and the hint unchanged.
        if (null != item) {
            activity.commentId = item.getCommentId();
            String hint = String.format(activity.getString(R.string.reply_comment), item.getCreatedNickname());
            activity.replyEdit.setHint(hint);
            activity.showKeyboard();
        }
    }
}
