/*
 * Connects the list's pull-to-refresh and load-more gestures to the fragment's refresh and
 * loadMore.
 */
package com.kk.poem.view;

class SpecialTopicRefreshListener implements MultiListView.PullRefreshListener {
    final SpecialTopicFragment owner;

    SpecialTopicRefreshListener(SpecialTopicFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        owner.refresh();
    }

    @Override
    public void onLoadMore() {
        owner.loadMore();
    }
}
