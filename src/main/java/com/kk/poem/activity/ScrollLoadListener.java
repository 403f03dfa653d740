/*
 * Tracks the topic list's scrolling for two purposes: keeping the activity's selected topic in
 * step with the last fully visible row, and triggering a reload. onScrolled stores whether the
 * latest scroll step had a positive horizontal delta. When scrolling stops on the last item with
 * that flag set, the topics are reloaded.
 */
package com.kk.poem.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.kk.poem.net.netbean.Topic;

class ScrollLoadListener extends RecyclerView.OnScrollListener {
    final BBSApproveTopicActivity activity;
    boolean loadingMore;

    ScrollLoadListener(BBSApproveTopicActivity activity) {
        loadingMore = false;
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int last = lm.findLastCompletelyVisibleItemPosition();
            // The bounds check skips -1, which means no row is fully visible, and any position at
            // or past the topic list's size.
            if (last >= 0 && last < activity.topics.size()) {
                activity.selectedTopic = activity.topics.get(last);
            }
            int total = lm.getItemCount();
            // Example: with 20 items, the reload runs only when last is 19 and the flag is true.
            if (loadingMore && last == total - 1) {
                activity.reloadTopics();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The selection is filled here only while none is set, so later scroll steps don't
        // overwrite it.
        if (activity.selectedTopic == null) {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (lm != null) {
                int last = lm.findLastCompletelyVisibleItemPosition();
                if (last >= 0 && last < activity.topics.size()) {
                    activity.selectedTopic = activity.topics.get(last);
                }
            }
        }
        // Only dx is tested, so a purely vertical step has dx 0 and sets the flag to false.
        loadingMore = dx > 0;
    }
}
