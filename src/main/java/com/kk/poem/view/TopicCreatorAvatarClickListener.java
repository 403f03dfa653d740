/*
 * Opens the profile of a feed topic's creator when this view is tapped, passing only the creator
 * id and nickname to the fragment's openUserInfo.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.net.netbean.Topic;

class TopicCreatorAvatarClickListener implements android.view.View.OnClickListener {
    final FunnyTopicFragment.FeedAdapter section;
    final Topic topic;

    TopicCreatorAvatarClickListener(FunnyTopicFragment.FeedAdapter feedAdapter, Topic topic) {
        this.section = feedAdapter;
        this.topic = topic;
    }

    @Override
    public void onClick(View view) {
        this.section.fragment.openUserInfo(this.topic.getCreatedUserId(), this.topic.getCreatedNickname());
    }
}
