/*
 * On a failed group list request, stops both the refresh and load-more indicators so the list can
 * be pulled again; groups and paging are left untouched.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class GroupListErrorListener implements Response.ErrorListener {

    final MineGroupListFragment fragment;

    GroupListErrorListener(MineGroupListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        fragment.listView.onRefreshComplete();
        fragment.listView.onLoadMoreComplete();
    }
}
