package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed praise page stops the list's refresh and load-more indicators.
 */
class ArticlePraiseErrorListener implements Response.ErrorListener {
    final ArticlePraiseListActivity activity;

    ArticlePraiseErrorListener(ArticlePraiseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.listView.stopRefresh();
        activity.listView.stopLoadMore();
        // A failed next page is asked for again on the next load-more.
        if (activity.pageNo > 1) {
            activity.pageNo -= 1;
        }
    }
}
