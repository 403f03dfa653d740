/*
 * On a failed topic list request, shows state 3 only while the feed is empty. It then discards the
 * topics held in BbsTopicFragment.PendingTopics and stops both loading indicators.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class TopicListErrorListener2 implements Response.ErrorListener {
    final FunnyTopicFragment feed;

    TopicListErrorListener2(FunnyTopicFragment fragment) {
        this.feed = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if(this.feed.feedItems.isEmpty()) {
            this.feed.showState(3);
        }

        BbsTopicFragment.PendingTopics.clearPending();
        this.feed.listView.stopRefresh();
        this.feed.listView.stopLoadMore();
    }
}
