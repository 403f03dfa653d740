/*
 * Tracks the open swipe row in the activity's swipeLayout field, so that starting to swipe another
 * row closes the previous one.
 */
package com.kk.poem.activity;

import com.opensource.AndroidSwipeLayout.SimpleSwipeListener;
import com.opensource.AndroidSwipeLayout.SwipeLayout;

class SwipeStateListener extends SimpleSwipeListener {
    final PoemReadListActivity.PoemListAdapter holder;
    
    SwipeStateListener(PoemReadListActivity.PoemListAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onOpen(SwipeLayout layout) {
        holder.activity.swipeLayout = layout;
    }

    /**
     * The tracked layout is closed and replaced only when a different one starts opening. If none
     * is tracked yet, onOpen records it.
     */
    @Override
    public void onStartOpen(SwipeLayout layout) {
        // Close the previously opened item when another one starts swiping
        if (null != holder.activity.swipeLayout && !holder.activity.swipeLayout.equals(layout)) {
            holder.activity.swipeLayout.close();
            holder.activity.swipeLayout = layout;
        }
    }
}
