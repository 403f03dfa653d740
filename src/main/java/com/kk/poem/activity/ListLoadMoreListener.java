/*
 * Connects MultiListView's pull gestures to PoemHotFragment: a pull-to-refresh reloads its data,
 * while load-more does nothing.
 */
package com.kk.poem.activity;

import com.kk.poem.view.MultiListView;

class ListLoadMoreListener implements MultiListView.PullRefreshListener {
    final PoemHotFragment fragment;

    ListLoadMoreListener(PoemHotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadData();
    }

    @Override
    public void onLoadMore() {

    }
}
