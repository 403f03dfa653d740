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
    }
}
