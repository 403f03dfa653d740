/*
 * Drives paging of the poem search list. onScroll records how far down the list is shown, and
 * onScrollStateChanged, on idle, asks DataLoader for the next page with the activity as callback.
 */
package com.kk.poem.activity;

import android.widget.AbsListView;

import com.kk.poem.data.DataLoader;

class MakePoemScrollListener implements AbsListView.OnScrollListener {
    private int lastVisibleIndex;
    final MakePoemContentActivity activity;

    MakePoemScrollListener(MakePoemContentActivity paramMakePoemContentActivity) {
        this.activity = paramMakePoemContentActivity;
    }

    @Override
    public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {
        // This is the index just past the last visible row; for example, first visible 18 with 5
        // rows shown gives 23, which is within 2 of an adapter count of 25 and passes the check
        // below.
        this.lastVisibleIndex = (paramInt1 + paramInt2);
    }

    @Override
    public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
        // Load the next page once scrolling stops near the end, unless this page is already requested or 100 results are reached
        if (paramInt == 0)
            if ((Math.abs(this.lastVisibleIndex - this.activity.resultAdapter.getCount()) <= 2)
                    && (this.activity.pagePositions.indexOfKey(this.activity.page) < 0)
                    && ((this.activity.results == null)
                            || (this.activity.results.size() < 100))) {
                // Marks this page as requested before the load starts, so later idle events for
                // the same page skip it; the page number itself is not advanced here.
                this.activity.pagePositions.put(this.activity.page, 1);
                DataLoader.getInstance().searchHistory(5, this.activity.condition.mFenlei,
                        this.activity.pageLimit(this.activity.page), 31L, this.activity);
            }
    }
}
