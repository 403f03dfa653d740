/*
 * Shows a floating player bar with its animation while the tracked item is scrolled out of view,
 * and hides it while the item is on screen.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.AbsListView;

class ScrollPositionListener implements AbsListView.OnScrollListener {

    final PoemRecordListFragment host;

    ScrollPositionListener(PoemRecordListFragment host) {
        this.host = host;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Converts adapter positions to data indices by removing the headers. With 1 header, first
        // visible item 4 and 5 visible items, the range runs from 3 up to 8, with 8 excluded.
        final int first = firstVisibleItem - host.listView.getHeaderViewsCount();
        final int last = first + visibleItemCount;
        // A null playState or a negative position means no item is tracked, so the bar is left as
        // it is.
        if (host.playState != null && host.playState.position >= 0) {
            if (first <= host.playState.position && host.playState.position < last) {
                host.stopFloatAnimation();
                host.floatHolder.floatLayout.setVisibility(View.GONE);
            } else {
                // Off screen, the bar shows only for states 100, 101 and 103; any other state
                // hides it and stops the animation.
                if (host.playState.state == 100
                        || host.playState.state == 101
                        || host.playState.state == 103) {
                    host.startFloatAnimation();
                    host.floatHolder.floatLayout.setVisibility(View.VISIBLE);
                } else {
                    host.stopFloatAnimation();
                    host.floatHolder.floatLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
