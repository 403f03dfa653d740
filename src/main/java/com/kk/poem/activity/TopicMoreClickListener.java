package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.net.netbean.Topic;

/**
 * The group owner's "more" button on a topic: opens the top/untop menu for it.
 */
class TopicMoreClickListener implements View.OnClickListener {
    final BBSViewGroupActivity.TopicAdapter adapter;
    final Topic topic;

    TopicMoreClickListener(BBSViewGroupActivity.TopicAdapter adapter, Topic topic) {
        this.adapter = adapter;
        this.topic = topic;
    }

    @Override
    public void onClick(View v) {
        // The top state is read at click time from the Topic this listener was created with.
        adapter.activity.showDialog(topic.getTopicId(), topic.getTop());
    }
}
