/*
 * A tap on a topic row acts only when the topic ID is non-empty and the user is the group owner.
 * It then opens the pin dialog with the topic ID and the topic's current top value.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.view.View;

import com.kk.poem.net.netbean.Topic;

/** 点击话题列表项 */
class TopicItemClickListener2 implements View.OnClickListener {
    final Topic topic;
    final BBSViewGroupActivity.TopicAdapter holder;

    TopicItemClickListener2(BBSViewGroupActivity.TopicAdapter holder, Topic topic) {
        this.holder = holder;
        this.topic = topic;
    }
    
    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(topic.getTopicId())) {
            // 管理员操作
            if (holder.activity.isGroupOwner()) {
                // 显示弹出层，提供置顶操作
                holder.activity.showDialog(topic.getTopicId(), topic.getTop());
            }
        }
    }
}
