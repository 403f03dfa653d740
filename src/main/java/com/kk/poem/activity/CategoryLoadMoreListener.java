/*
 * Serves the category list's load-more gesture by asking DataLoader for the next page of filtered
 * poems, with the activity as the result callback. Pull-to-refresh does nothing here.
 */
package com.kk.poem.activity;

import com.kk.poem.data.DataLoader;
import com.kk.poem.view.MultiListView;

class CategoryLoadMoreListener implements MultiListView.PullRefreshListener {
    final CategoryDetailActivity activity;

    CategoryLoadMoreListener(CategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // load each page only once
        if (activity.indexCache.indexOfKey(activity.page) < 0) {
            activity.indexCache.put(activity.page, 1);
            // All filter fields come from the activity's current condition. The row range comes
            // from buildLimitClause(page).
            DataLoader.getInstance().loadFilteredPoems(5, activity.condition.mChaodai, activity.condition.mZuozhe,
                    activity.condition.mFenlei, activity.condition.mCongshu, activity.condition.mKeben,
                    activity.buildLimitClause(activity.page), 0x5027L, activity.condition.mAll, activity);
        }
    }

}
