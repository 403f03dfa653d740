/*
 * Routes taps on system notification rows to the fragment. Type 1 rows are turned into a Topic
 * carrying the id, title and description, type 4 rows open the friend relation list, and rows of
 * any other type or with a null item do nothing.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.SystemTopicRet;
import com.kk.poem.net.netbean.Topic;

/**
 * 文件名：SystemTopicClickListener.java
 * 功能说明：SystemNotificationFragment 消息列表点击事件监听
 */
class SystemTopicClickListener implements AdapterView.OnItemClickListener {
    
    final SystemNotificationFragment fragment;
    
    SystemTopicClickListener(SystemNotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        SystemTopicRet.SystemTopic topic = (SystemTopicRet.SystemTopic) adapter.getItemAtPosition(position);
        if (topic != null) {
            if (topic.getTp() == 1) {
                Topic cur = new Topic();
                cur.setTopicId(topic.getTopicId());
                cur.setTitle(topic.getTopicTitle());
                cur.setDescription(topic.getTopicDesc());
                int passed = topic.getPass();
                // pass 0 reopens the topic in the create screen; any other value opens its detail
                // screen with setShouldLoadFromNetwork(1).
                if (passed == 0) {
                    fragment.openCreateTopic(cur);
                } else {
                    cur.setShouldLoadFromNetwork(1);
                    fragment.openTopicDetail(cur);
                }
            } else if (topic.getTp() == 4) {
                fragment.openFriendRelate();
            }
        }
    }
    
}
