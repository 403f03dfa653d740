/*
 * Collects the poetry manager topics page by page. On status 200 it sets display state 100 and
 * appends the page. A page of 10 or more items automatically loads the next page, and a shorter or
 * empty page ends the chain. Any other status sets display state 300.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.netbean.TopicListRet;

class TopicListResponseListener implements Response.Listener<TopicListRet> {
    TopicListResponseListener(BBSPoetryManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(TopicListRet response) {
        if (response.getStatus() == 200) {
            activity.setDisplayedState(100);
            boolean hasMore = false;
            if (response.getData() != null && !response.getData().isEmpty()) {
                activity.topics.addAll(response.getData());
                hasMore = response.getData().size() >= 10 ? true : false;
            }

            // Example: pages of 10, 10 and 4 items make three requests, and the adapter refreshes
            // only after the 4. For the activity's own list, an empty Topic with groupType 1 is
            // then added last as the add entry.
            if (hasMore) {
                activity.currentPage++;
                activity.loadPage(activity.currentPage);
            } else {
                if (activity.isSelf) {
                    Topic addItem = new Topic();
                    addItem.setGroupType(1);
                    activity.topics.add(addItem);
                }
                activity.adapter.notifyDataSetChanged();
            }
        } else {
            activity.setDisplayedState(300);
        }
    }

    final BBSPoetryManagerActivity activity;
}
