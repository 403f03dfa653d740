/*
 * Forwards the list view's pull-to-refresh and load-more gestures to the fragment's refresh and
 * loadMore methods.
 */
package com.kk.poem.view;

class MultiListViewListener implements MultiListView.PullRefreshListener {

    final PoemRecordListFragment host;

    MultiListViewListener(PoemRecordListFragment host) {
        this.host = host;
    }

    @Override
    public void onRefresh() {
        host.refresh();
    }

    @Override
    public void onLoadMore() {
        host.loadMore();
    }
}
