/*
 * Success callback for one page of SpecialTopicFragment's topic list. It updates the fragment's
 * topics, pageNo and counters, then ends the list's refresh and load-more states.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.net.netbean.TopicListRet;

class TopicListCallback implements Response.Listener<TopicListRet> {

    final SpecialTopicFragment owner;
    final boolean append;
    final int page;

    TopicListCallback(SpecialTopicFragment topicFragment, boolean append, int page) {
        this.owner = topicFragment;
        this.append = append;
        this.page = page;
    }

    @Override
    public void onResponse(TopicListRet topicListRet) {
        // The list is cleared unless the page is appended: loadPage passes false for refresh and
        // the first load.
        if (!append) {
            owner.topics.clear();
            owner.adapter.notifyDataSetChanged();
        }

        // A null result leaves pageNo and counters unchanged, so the same page can be requested
        // again.
        if (topicListRet != null) {
            owner.pageNo++;
            // Marks the page as loaded; loadPage skips it until refresh clears counters.
            owner.counters.put(page, page);

            // An empty page has still advanced pageNo above, so the next loadMore asks for the
            // page after it.
            if (topicListRet.getData() != null && !topicListRet.getData().isEmpty()) {
                owner.topics.addAll(topicListRet.getData());
                // Page 1 sets the adapter on the list again; later pages only notify it of the
                // change.
                if (page == 1) {
                    owner.listView.setAdapter(owner.adapter);
                } else {
                    owner.adapter.notifyDataSetChanged();
                }
            }
        }

        // Both states end on every response, including null and empty ones.
        owner.listView.stopRefresh();
        owner.listView.stopLoadMore();
    }
}
