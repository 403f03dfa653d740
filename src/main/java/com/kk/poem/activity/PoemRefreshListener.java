/*
 * Connects the list's load-more callback to the fragment's next-page load; a pull-to-refresh does
 * nothing.
 */
package com.kk.poem.activity;

import com.kk.poem.view.MultiListView;

class PoemRefreshListener implements MultiListView.PullRefreshListener {
    final PoemCollectionFragment fragment;

    PoemRefreshListener(PoemCollectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        fragment.loadNextPage();
    }

}
