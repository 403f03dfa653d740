/*
 * Click handler for a topic row's author element: it opens the creator's profile through the
 * adapter's fragment, passing the creator id and nickname of the topic captured at construction.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.net.netbean.Topic;

class TopicAuthorClickListener implements View.OnClickListener {
    final BbsTopicFragment.TopicAdapter holder;
    final Topic topic;

    TopicAuthorClickListener(BbsTopicFragment.TopicAdapter holder, Topic topic) {
        this.holder = holder;
        this.topic = topic;
    }

    @Override
    public void onClick(View v) {
        holder.fragment.openUserInfo(topic.getCreatedUserId(), topic.getCreatedNickname());
    }
}
