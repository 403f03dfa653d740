/*
 * Handles the server reply to a publish request from the add dialog. Status 200 counts as success:
 * the input is cleared, the dialog closes and the added article is passed on. Any other status
 * shows a message and restores the dialog's buttons so the user can try again.
 */
package com.kk.poem.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.AddReplyPoemArticleRet;
import com.kk.poem.net.netbean.PoemArticle;

class AddPoemArticleResponseListener implements Response.Listener<AddReplyPoemArticleRet> {
    final PoemArticleAddDialog dialog;
    AddPoemArticleResponseListener(final PoemArticleAddDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onResponse(AddReplyPoemArticleRet response) {
        if (response.getStatus() == 200) {
            Toast.makeText(dialog.context, R.string.bbs_topic_publish_success, Toast.LENGTH_SHORT).show();
            dialog.resetInput();
            dialog.dismiss();
            // The added-article callback is skipped when no listener is set or the reply has no
            // data, though the toast and dismissal still happen.
            if (dialog.listener != null && response.getData() != null) {
                PoemArticle article = response.getData().getVo();
                dialog.listener.onArticleAdded(article);
            }
        } else {
        	// The server's own message is preferred; an empty or null one falls back to the
        	// generic failure string.
        	if (!TextUtils.isEmpty(response.getMessage())) {
        		Toast.makeText(dialog.context, response.getMessage(), Toast.LENGTH_SHORT).show();
        	} else {
        		Toast.makeText(dialog.context, R.string.bbs_topic_publish_fail, Toast.LENGTH_SHORT).show();
        	}
            dialog.publishText.setVisibility(View.GONE);
            dialog.cancelButton.setVisibility(View.VISIBLE);
            dialog.addButton.setVisibility(View.VISIBLE);
        }
    }
}
