/*
 * Connects the list's pull gestures to the activity: a pull-down reloads the data and reaching the
 * end loads the next page.
 */
package com.kk.poem.activity;

import com.kk.poem.view.MultiListView;

class RecordArticleListRefreshListener implements MultiListView.PullRefreshListener {
    final PoemRecordArticleListActivity activity;
    
    RecordArticleListRefreshListener(PoemRecordArticleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.refreshData();
    }

    @Override
    public void onLoadMore() {
        activity.loadNextPage();
    }
}
