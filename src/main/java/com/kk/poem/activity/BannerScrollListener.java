/*
 * Keeps PoemHotFragment's floating player bar in step with list scrolling. While the playing row
 * is on screen the bar is hidden; otherwise it is shown only for certain play states. The list's
 * top padding switches with the bar: headerHeight while it is shown, topPadding while it is
 * hidden.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.AbsListView;

class BannerScrollListener implements AbsListView.OnScrollListener {
    final PoemHotFragment fragment;

    BannerScrollListener(PoemHotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll positions include header views, so they are shifted to indices into the
        // fragment's items, with lastShowedItem exclusive. With firstVisibleItem 3, one header and
        // 4 visible rows, items 2 to 5 are on screen.
        int firstShowedItem = firstVisibleItem - fragment.listView.getHeaderViewsCount();
        int lastShowedItem = firstShowedItem + visibleItemCount;
        // Nothing changes while there is no play state or its position is negative.
        if (fragment.playState != null && fragment.playState.position >= 0) {
            if (firstShowedItem <= fragment.playState.position && fragment.playState.position < lastShowedItem) {
                fragment.hideFloatAnim();
                fragment.floatHolder.layout.setVisibility(View.GONE);
                fragment.listView.setPadding(0, fragment.topPadding, 0, 0);
            } else if (fragment.playState.state == 101 || fragment.playState.state == 103 || fragment.playState.state == 100) {
                fragment.showFloatAnim();
                fragment.floatHolder.layout.setVisibility(View.VISIBLE);
                fragment.listView.setPadding(0, fragment.headerHeight, 0, 0);
            } else {
                fragment.hideFloatAnim();
                fragment.floatHolder.layout.setVisibility(View.GONE);
                fragment.listView.setPadding(0, fragment.topPadding, 0, 0);
            }
        }
    }
}
