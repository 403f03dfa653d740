/*
 * On a failed article-list request, ends both the load-more and refresh states of the topic's list
 * so its indicators stop; the loaded articles stay untouched.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ArticleListErrorListener implements Response.ErrorListener {
    final BBSTopicDetailActivity activity;

    ArticleListErrorListener(BBSTopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        activity.listView.stopLoadMore();
        activity.listView.stopRefresh();
    }
}
