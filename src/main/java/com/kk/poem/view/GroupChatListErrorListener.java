/*
 * When the topic feed's group chat request fails, shows state 3 only if the feed has no items yet.
 * It then stops the refresh indicator and posts message 101 to refreshHandler.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class GroupChatListErrorListener implements Response.ErrorListener {
    final FunnyTopicFragment feed;

    GroupChatListErrorListener(FunnyTopicFragment fragment) {
        this.feed = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if(this.feed.feedItems.isEmpty()) {
            this.feed.showState(3);
        }

        this.feed.listView.stopRefresh();
        this.feed.refreshHandler.sendEmptyMessage(101);
    }
}
