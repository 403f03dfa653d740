/*
 * Click handler for a topic creator's portrait that sends the click to the adapter's owning
 * fragment, which opens the profile for the topic's creator id and nickname.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.net.netbean.Topic;

class CreatorClickListener implements View.OnClickListener {
    final SpecialTopicFragment.TopicAdapter adapter;
    final Topic topic;

    CreatorClickListener(SpecialTopicFragment.TopicAdapter adapter, Topic topic) {
        this.adapter = adapter;
        this.topic = topic;
    }

    @Override
    public void onClick(View view) {
        adapter.fragment.openUserProfile(
                topic.getCreatedUserId(), topic.getCreatedNickname());
    }
}
