/*
 * Handles the result of posting a poetry comment from the edit-article screen by code. 200 shows
 * the success string and ends the screen through finishWithResult; -597 opens login; -549 and -530
 * show fixed strings. Any other code shows the data as the message when it is a String, otherwise
 * poetry_comment_fail.
 */
package com.kk.poem.activity;

import com.kk.poem.R;
import com.kk.poem.net.upload.CommentResultCallback;

class CreatePoetryCommentCallback implements CommentResultCallback {
    final BBSCreatePoetryEditArticleActivity activity;
    CreatePoetryCommentCallback(BBSCreatePoetryEditArticleActivity a) {
        activity = a;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFailure(int statusCode) {
        // Transport failures show the failure text with the status appended, for example "
        // code:404".
        activity.showToast(activity.getString(R.string.poetry_comment_fail) + " code:" + statusCode);
    }

    @Override
    public void onResult(int code, Object data) {
        if (code == 200) {
            activity.showToast2(R.string.poetry_comment_success);
            activity.finishWithResult();
        } else if (code == -597) {
            activity.openLogin();
        } else if (code == -549) {
            activity.showToast2(R.string.comment_fail_duplicate);
        } else if (code == -530) {
            activity.showToast2(R.string.comment_content_length_limit);
        } else {
            // A null payload or one of any other type falls through to the poetry_comment_fail
            // string.
            if (data != null && data instanceof String) {
                String msg = (String)data;
                activity.showToast(msg);
            } else {
                activity.showToast2(R.string.poetry_comment_fail);
            }
        }
    }
    
    @Override
    public void onNetworkDisabled() {
        activity.showToast2(R.string.network_disabled);
    }
}
