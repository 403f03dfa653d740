/*
 * Forwards the list's pull-to-refresh gesture to the fragment's refresh() and its load-more
 * gesture to loadMore().
 */
package com.kk.poem.activity;

import com.kk.poem.view.MultiListView;

class ListRefreshListener implements MultiListView.PullRefreshListener {
    final PoemArticleListFragment fragment;

    ListRefreshListener(PoemArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refresh();
    }

    @Override
    public void onLoadMore() {
        fragment.loadMore();
    }
}
