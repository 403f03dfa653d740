/*
 * Maps the list's pull gestures to the activity: pull-to-refresh reloads articles and load-more
 * fetches further ones.
 */
package com.kk.poem.activity;

import com.kk.poem.view.MultiListView;

class TopicListPullListener implements MultiListView.PullRefreshListener {

    final BBSTopicDetailActivity activity;

    TopicListPullListener(BBSTopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.reloadArticles();
    }

    @Override
    public void onLoadMore() {
        activity.loadMoreArticles();
    }
}
