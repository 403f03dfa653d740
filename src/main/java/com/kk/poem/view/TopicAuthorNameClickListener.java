/*
 * Click handler for a topic's author-name view: it asks the adapter's fragment to open the profile
 * of the topic's creator, using the id and nickname stored when it was built.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.net.netbean.Topic;

class TopicAuthorNameClickListener implements View.OnClickListener {
    final BbsTopicFragment.TopicAdapter holder;
    final Topic topic;

    TopicAuthorNameClickListener(BbsTopicFragment.TopicAdapter holder, Topic topic) {
        this.holder = holder;
        this.topic = topic;
    }

    @Override
    public void onClick(View v) {
        holder.fragment.openUserInfo(topic.getCreatedUserId(), topic.getCreatedNickname());
    }
}
