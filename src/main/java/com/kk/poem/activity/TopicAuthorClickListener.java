/*
 * Opens the creator's user info page with ID, nickname and portrait when the author name is
 * tapped, the same action as the avatar listener.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.net.netbean.Topic;

/** 点击作者用户名 */
class TopicAuthorClickListener implements View.OnClickListener {
    final Topic topic;
    final BBSViewGroupActivity.TopicAdapter holder;

    TopicAuthorClickListener(BBSViewGroupActivity.TopicAdapter holder, Topic topic) {
        this.holder = holder;
        this.topic = topic;
    }

    @Override
    public void onClick(View v) {
        holder.activity.openUserInfo(topic.getCreatedUserId(), topic.getCreatedNickname(), topic.getCreatedPortrait());
    }
}
