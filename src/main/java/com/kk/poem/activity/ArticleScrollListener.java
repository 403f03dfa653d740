/*
 * Starts loading the next comment page when the list comes to rest with its last item visible
 * after a downward scroll. The footer doubles as a guard: loading starts only while it is hidden,
 * and showing it blocks repeat requests until it is hidden again.
 */
package com.kk.poem.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class ArticleScrollListener extends RecyclerView.OnScrollListener {
    final BBSViewPoetryActivity activity;
    boolean scrollingDown = false;

    ArticleScrollListener(BBSViewPoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int laseVisiblePos = layoutManager.findLastVisibleItemPosition();
            int bottomLimit = layoutManager.getItemCount() - 1;
            if (scrollingDown && laseVisiblePos == bottomLimit) {
                // 到达底部，尝试加载下一页
                if (activity.adapter.isFooterVisible() == false) {
                    activity.adapter.setFooterVisible(true);
                    activity.loadNextPage();
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only the latest scroll delta counts; an upward or zero move clears the flag.
        scrollingDown = dy > 0;
    }
}
