/*
 * Handles a failed comment-list request for an article screen by showing a network toast, ending
 * both list spinners and stepping the page counter back.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class ArticleCommentErrorListener implements Response.ErrorListener {


	final BBSArticleDetailActivity activity;

	ArticleCommentErrorListener(BBSArticleDetailActivity activity) {
	    this.activity= activity;
	}

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showToast2(R.string.network_disabled);
        // Both spinners are stopped because the error does not say whether a refresh or a
        // load-more started the request.
        activity.listView.stopRefreshing();
        activity.listView.stopLoadingMore();
        // A failed next page is asked for again on the next load-more.
        if (activity.pageNo > 1) {
            activity.pageNo -= 1;
        }
    }

}
