/*
 * Pull-down callback that passes each refresh gesture to the fragment's refresh, which reloads the
 * feed from the first page.
 */
package com.kk.poem.view;

class TopicRefreshListener implements MultiListView.PullRefreshListener {
    final FunnyTopicFragment fragment;

    TopicRefreshListener(FunnyTopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refresh();
    }

    @Override
    public void onLoadMore() {
    }
}
