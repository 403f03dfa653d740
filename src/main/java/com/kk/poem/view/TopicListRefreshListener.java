/*
 * Forwards list pull-down to the fragment's refresh() and reaching the end of the list to its
 * loadMore().
 */
package com.kk.poem.view;

class TopicListRefreshListener implements MultiListView.PullRefreshListener {

    final BbsTopicFragment fragment;

    TopicListRefreshListener(BbsTopicFragment fragment) {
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
