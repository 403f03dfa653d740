/*
 * Volley success callback that fills ArticlePraiseListActivity's praiseUsers list from a
 * FocusUserListRet, then refreshes the adapter and ends the list view's refresh and load-more
 * states.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.FocusUserListRet;

class ArticlePraiseResponseListener implements Response.Listener<FocusUserListRet> {

    ArticlePraiseResponseListener(ArticlePraiseListActivity activity,
                                  boolean isRefresh) {
        this.activity = activity;
        this.isRefresh = isRefresh;
    }

    @Override
    public void onResponse(FocusUserListRet response) {
        // When isRefresh is false the current list is cleared first, so the reply replaces it;
        // when true, the new users are appended after the existing ones.
        if (!isRefresh) {
            activity.praiseUsers.clear();
        }
        if (response.getData() != null && !response.getData().isEmpty()) {
            activity.praiseUsers.addAll(response.getData());
        }
        activity.adapter.notifyDataSetChanged();
        activity.listView.stopRefresh();
        activity.listView.stopLoadMore();
    }


    final ArticlePraiseListActivity activity;
    final boolean isRefresh;
}
