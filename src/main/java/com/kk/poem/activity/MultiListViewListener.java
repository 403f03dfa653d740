/*
 * Bridges the message list's pull callbacks to the activity: the refresh callback calls refresh,
 * and the load-more callback calls loadNextPage.
 */
package com.kk.poem.activity;

import com.kk.poem.view.MultiListView;

class MultiListViewListener implements MultiListView.PullRefreshListener {
    final ImSystemMessageActivity activity;

    MultiListViewListener(ImSystemMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.refresh();
    }

    @Override
    public void onLoadMore() {
        activity.loadNextPage();
    }
}
