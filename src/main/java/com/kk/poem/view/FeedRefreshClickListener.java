/*
 * Click listener that reloads the topic feed by calling the fragment's refresh each time the
 * attached view is tapped.
 */
package com.kk.poem.view;

import android.view.View;

class FeedRefreshClickListener implements android.view.View.OnClickListener {
    final FunnyTopicFragment feed;

    FeedRefreshClickListener(FunnyTopicFragment fragment) {
        this.feed = fragment;
    }

    @Override
    public void onClick(View view) {
        this.feed.refresh();
    }
}
