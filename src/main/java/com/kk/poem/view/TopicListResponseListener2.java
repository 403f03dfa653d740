/*
 * Handles a topic list response for the feed. An empty result while nothing is shown switches to
 * state 3. Otherwise the topics are handed to BbsTopicFragment.PendingTopics, announced by a local
 * broadcast and appended to feedItems as topic rows, and then both loading indicators are stopped.
 */
package com.kk.poem.view;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.netbean.TopicListRet;

import java.util.LinkedList;
import java.util.List;

class TopicListResponseListener2 implements Response.Listener<TopicListRet> {
    final FunnyTopicFragment feed;

    TopicListResponseListener2(FunnyTopicFragment fragment) {
        this.feed = fragment;
    }

    @Override
    public void onResponse(TopicListRet ret) {
        // State 3 applies only when the feed is still empty. An empty page after earlier items, or
        // a null response, just stops the indicators and leaves the feed as it is.
        if(this.feed.feedItems.isEmpty() && ret != null && (ret.getData() == null || ret.getData().isEmpty())) {
            this.feed.listView.stopRefresh();
            this.feed.listView.stopLoadMore();
            this.feed.showState(3);
        } else {
            if(ret != null && ret.getData() != null && !ret.getData().isEmpty()) {
                this.feed.showState(1);
                List data = ret.getData();
                LinkedList topics = new LinkedList();
                topics.addAll(data);
                // The response's own list is emptied after copying, so the LinkedList copy is the
                // only holder of these topics passed to PendingTopics and used below.
                data.clear();
                BbsTopicFragment.PendingTopics.clearPending();
                BbsTopicFragment.PendingTopics.addPending(topics);
                LocalBroadcastManager.getInstance(this.feed.getActivity()).sendBroadcast(new Intent("com.kk.poem.action.broadcast_funny_new_data_refresh"));
                if(topics.isEmpty()) {
                    return;
                }

                int size = topics.size();

                // With one topic only the first tag is set; with five topics, indices 1 to 3 keep
                // their own group type.
                for(int i = 0; i < size; ++i) {
                    Topic topic = (Topic)topics.get(i);
                    FunnyTopicFragment.FeedEntry entry = this.feed.new FeedEntry();
                    entry.type = this.feed.topicViewType;
                    // first and last topic get their own group type
                    if(i == 0) {
                        topic.setGroupType(this.feed.topicGroupType);
                    } else if(i == size - 1) {
                        topic.setGroupType(this.feed.unusedType);
                    }

                    entry.topic = topic;
                    this.feed.feedItems.add(entry);
                }

                this.feed.adapter.notifyDataSetChanged();
            }

            this.feed.listView.stopRefresh();
            this.feed.listView.stopLoadMore();
        }

    }
}
