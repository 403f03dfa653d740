/*
 * Keeps at most one row swiped open by recording it in the fragment's openSwipeLayout field.
 */
package com.kk.poem.view;

import com.opensource.AndroidSwipeLayout.SimpleSwipeListener;
import com.opensource.AndroidSwipeLayout.SwipeLayout;

class SwipeStateListener extends SimpleSwipeListener {
    final DownloadedAudioFragment.AudioAdapter adapter;

    SwipeStateListener(DownloadedAudioFragment.AudioAdapter audioAdapter) {
        super();
        this.adapter = audioAdapter;
    }

    @Override
    public void onOpen(SwipeLayout layout) {
        adapter.fragment.openSwipeLayout = layout;
    }

    @Override
    public void onStartOpen(SwipeLayout openedLayout) {
        // When a different row starts opening, the open one is closed and replaced; if none was
        // open, onOpen records the new row once it has fully opened.
        if (adapter.fragment.openSwipeLayout != null && !adapter.fragment.openSwipeLayout.equals(openedLayout)) {
            adapter.fragment.openSwipeLayout.close();
            adapter.fragment.openSwipeLayout = openedLayout;
        }
    }
}
