package com.kk.poem.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Stops both loaders on failure so the list isn't left spinning, and keeps its rows.
 */
class RelatedUserErrorListener implements Response.ErrorListener {
    final RelatedUserListFragment fragment;

    RelatedUserErrorListener(RelatedUserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.fragment.listView.stopRefresh();
        this.fragment.listView.stopLoadMore();
        // A failed next page is asked for again on the next load-more.
        if (this.fragment.pageNo > 1) {
            this.fragment.pageNo--;
        }
    }
}
