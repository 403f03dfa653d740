/*
 * Handles the server reply to posting a comment on the article detail screen by branching on the
 * reply's status. Status 200 clears the pending reply target and the input box, then puts the
 * returned comment at the head of the activity's comments list and updates the list view. Other
 * statuses open login or show a message.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.ArticleCommentRet;
import com.kk.poem.net.netbean.Comment;

class ArticleCommentCallback implements Response.Listener<ArticleCommentRet> {
    final BBSArticleDetailActivity activity;

    ArticleCommentCallback(BBSArticleDetailActivity a) {
        activity = a;
    }

    @Override
    public void onResponse(ArticleCommentRet data) {
        // Status -597 only calls openLogin; the input box and the list are left as they are.
        if (data.getStatus() == -597) {
            activity.openLogin();
        } else if (data.getStatus() == 200) {
            Toast.makeText(activity.getApplicationContext(), R.string.comment_success, 0).show();

            // Both reply ids and the typed text are cleared and the default hint restored before
            // the list is touched.
            activity.commentId = "";
            activity.replyCommentId = "";
            activity.replyEdit.setText("");
            activity.replyEdit.setHint(R.string.bbs_input_comment_hint);

            Comment comment = null;
            if (data.getData() != null) {
                comment = data.getData().getVo();
            }
            // A reply with no data, no vo, or an empty comment id still shows the success toast
            // but adds nothing to the list.
            if (comment != null && !TextUtils.isEmpty(comment.getCommentId())) {
                activity.comments.addFirst(comment);
                // A size of 1 after addFirst means the list was empty before, so the adapter is
                // attached to the list view; with 2 or more items a notifyDataSetChanged is
                // enough.
                if (activity.comments.size() == 1) {
                    activity.listView.setAdapter(activity.adapter);
                } else {
                    activity.adapter.notifyDataSetChanged();
                }
            }
        } else if (data.getStatus() == -549) {
            activity.showToast2(R.string.comment_fail_duplicate);
        } else if (data.getStatus() == -530) {
            activity.showToast2(R.string.comment_content_length_limit);
        } else if (!TextUtils.isEmpty(data.getMessage())) {
            activity.showToast(data.getMessage());
        } else {
            activity.showToast2(R.string.comment_fail_3);
        }
    }
}
