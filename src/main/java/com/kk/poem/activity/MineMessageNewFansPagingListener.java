/*
 * Connects the new-fans list's pull gestures to the activity: pulling down calls refresh and
 * reaching the end calls loadNextPage.
 */
package com.kk.poem.activity;

import com.kk.poem.view.MultiListView;

class MineMessageNewFansPagingListener implements MultiListView.PullRefreshListener {
    final MineMessageNewFansActivity activity;

    MineMessageNewFansPagingListener(
            MineMessageNewFansActivity paramMineMessageNewFansActivity) {
        this.activity = paramMineMessageNewFansActivity;
    }

    @Override
    public void onLoadMore() {
        this.activity.loadNextPage();
    }

    @Override
    public void onRefresh() {
        this.activity.refresh();
    }
}
