/*
 * Reacts to the outcome of posting a comment: status 200 shows success, may insert the returned
 * article into the shared list and clears the reply input, while codes -597, -549 and -530 lead to
 * login or specific toasts, and anything else shows the server's text or a generic failure.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.kk.poem.R;
import com.kk.poem.net.netbean.Article;
import com.kk.poem.net.upload.CommentResultCallback;

class CommentCallback implements CommentResultCallback {

    final BBSTopicDetailActivity activity;

    CommentCallback(BBSTopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFailure(int code) {
        activity.showToast(activity.getString(R.string.comment_fail_2) + " code:" + code);
    }

    @Override
    public void onResult(int code, Object result) {
        if (code == 200) {
            activity.showToast2(R.string.comment_success);
            if (result != null) {
                if (result instanceof Article) {
                    Article article = (Article) result;
                    if (!TextUtils.isEmpty(article.getArticleId())) {
                        // With sortType 2 the new article goes to the top of the list; in any
                        // other sort it is only inserted when the list is empty.
                        if (activity.sortType == 2) {
                            activity.articles.addFirst(article);
                            // A first row needs the adapter bound, since an empty first page never
                            // sets it in the list listener; pageNo is then set to 2 directly.
                            if (activity.articles.size() == 1) {
                                activity.listView.setAdapter(activity.adapter);
                                activity.pageNo = 2;
                            } else {
                                activity.adapter.notifyDataSetChanged();
                            }
                        } else if (activity.articles.isEmpty()) {
                            activity.articles.addFirst(article);
                            activity.listView.setAdapter(activity.adapter);
                            activity.pageNo = 2;
                        }
                    }
                } else if (result instanceof String) {
                    String message = (String) result;
                    activity.showToast(message);
                }
            }
            // The input is cleared on any 200, even when the result is null or of another type.
            activity.clearReplyInput();
        } else if (code == -597) {
            activity.openLogin();
        } else if (code == -549) {
            activity.showToast2(R.string.comment_fail_duplicate);
        } else if (code == -530) {
            activity.showToast2(R.string.comment_content_length_limit);
        } else {
            // Only a String result is shown as the message; null or any other type gets the
            // generic failure text.
            if (result != null && (result instanceof String)) {
                String message = (String) result;
                activity.showToast(message);
            } else {
                activity.showToast2(R.string.comment_fail_2);
            }
        }
    }

    @Override
    public void onNetworkDisabled() {
        activity.showToast2(R.string.network_disabled);
    }
}
