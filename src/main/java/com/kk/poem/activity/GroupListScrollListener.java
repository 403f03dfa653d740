/*
 * Bridges the list view's pull gestures to the group screen: pulling down calls reload and pulling
 * up calls loadMore.
 */
package com.kk.poem.activity;

import com.kk.poem.view.MultiListView;

/** 当滚动到底部的时候，加载更多 */
class GroupListScrollListener implements MultiListView.PullRefreshListener {
    final BBSViewGroupActivity activity;

    GroupListScrollListener(BBSViewGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.reload();
    }

    /*
     * 上拉加载更多的回调
     */
    @Override
    public void onLoadMore() {
        activity.loadMore();
    }
}
