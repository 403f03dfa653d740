/*
 * Handles the server's reply to a comment request. A status of 200 shows a success toast, clears
 * and dismisses the dialog, and passes the returned comment to the dialog's listener. Any other
 * status shows the server's message, or a fallback, and restores the buttons while keeping the
 * typed text.
 */
package com.kk.poem.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.ArticleCommentRet;
import com.kk.poem.net.netbean.Comment;

class AddCommentSuccessListener implements Response.Listener<ArticleCommentRet> {
    final PoemArticleAddDialog2 owner;

    AddCommentSuccessListener(PoemArticleAddDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(ArticleCommentRet response) {
        if (response.getStatus() == 200) {
            Toast.makeText(owner.context, R.string.comment_success, Toast.LENGTH_SHORT).show();
            owner.resetInput();
            owner.dismiss();
            // The callback fires only when a listener is set and the reply carries both a data
            // object and its comment; otherwise the comment is dropped silently.
            if (owner.commentListener != null && response.getData() != null) {
                Comment comment = null;
                if (response.getData() != null) {
                    comment = response.getData().getVo();
                }
                if (comment != null) {
                    owner.commentListener.onCommentAdded(comment);
                }
            }
        } else {
            // A non-empty server message takes precedence over the generic failure string.
            if (!TextUtils.isEmpty(response.getMessage())) {
                Toast.makeText(owner.context, response.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(owner.context, R.string.comment_fail, Toast.LENGTH_SHORT).show();
            }
            // Undoes the publishing state that submitComment set up, so the user can edit and
            // resend.
            owner.publishText.setVisibility(View.GONE);
            owner.cancelButton.setVisibility(View.VISIBLE);
            owner.addButton.setVisibility(View.VISIBLE);
        }
    }
}
