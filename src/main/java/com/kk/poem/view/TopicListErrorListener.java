/*
 * Error callback for a topic list request. A loadType of 1 switches the fragment to page state 3,
 * and listType 100 clears the shared pending topics. In every case the list's refresh and
 * load-more indicators are stopped.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class TopicListErrorListener implements Response.ErrorListener {
    final BbsTopicFragment fragment;
    final int loadType;

    TopicListErrorListener(BbsTopicFragment fragment, int loadType) {
        this.fragment = fragment;
        this.loadType = loadType;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (loadType == 1) {
            fragment.showPage(3);
        }
        if (fragment.listType == 100) {
            BbsTopicFragment.PendingTopics.clearPending();
        }
        fragment.listView.stopRefresh();
        fragment.listView.stopLoadMore();
    }
}
