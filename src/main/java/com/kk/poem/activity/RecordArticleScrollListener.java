/*
 * Shows or hides the floating player bar as the list scrolls. The bar is hidden while the playing
 * row is on screen. It is shown with its animation only when that row is off screen and the play
 * state is one of three codes.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.AbsListView;

class RecordArticleScrollListener implements AbsListView.OnScrollListener {
    final PoemRecordArticleListActivity activity;
    
    RecordArticleScrollListener(PoemRecordArticleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // List positions count header views, so they are shifted to match playState.position.
        // Example: with 1 header, first visible 3 and 5 visible, rows 2 to 6 count as on screen
        // (the upper bound 7 is exclusive).
        firstVisibleItem -= activity.listView.getHeaderViewsCount();
        int lastVisibleItem = firstVisibleItem + visibleItemCount;
        // With no play state or a negative position, the bar is left as it is.
        if (activity.playState == null || activity.playState.position < 0) {
            return;
        }
        
        if (firstVisibleItem <= activity.playState.position && activity.playState.position < lastVisibleItem) {
            activity.stopFloatAnimation();
            activity.floatViews.floatView.setVisibility(View.GONE);
            
        } else if (activity.playState.state == 101
                || activity.playState.state == 103
                || activity.playState.state == 100) {
            activity.startFloatAnimation();
            activity.floatViews.floatView.setVisibility(View.VISIBLE);
            
        } else {
            activity.stopFloatAnimation();
            activity.floatViews.floatView.setVisibility(View.GONE);
        }
    }
}
