/*
 * Routes a tap on a feed row by the entry's view type. Topic rows open a topic detail, a poetry
 * topic or a group, depending on the topic's type. Group chat rows open the group chat, but only
 * for roles -1 and -2. Null entries, null topics or chats, and rows of any other view type are
 * ignored.
 */
package com.kk.poem.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.Group;
import com.kk.poem.net.netbean.GroupChat;
import com.kk.poem.net.netbean.Topic;

class TopicItemClickListener2 implements AdapterView.OnItemClickListener {
    final FunnyTopicFragment feed;

    TopicItemClickListener2(FunnyTopicFragment fragment) {
        this.feed = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        FunnyTopicFragment.FeedEntry entry = (FunnyTopicFragment.FeedEntry) adapterView.getItemAtPosition(i);
        if(entry != null) {
            if(entry.type == this.feed.topicViewType) {
                Topic topic = entry.topic;
                if(topic != null) {
                    // Type 0, and every type other than 1 and 2, opens the topic detail with the
                    // load-from-network flag set to 1.
                    if(topic.getType() == 0) {
                        topic.setShouldLoadFromNetwork(1);
                        this.feed.openTopicDetail(topic);
                    } else if(topic.getType() == 1) {
                        this.feed.openPoetryTopic(topic);
                    } else if(topic.getType() == 2) {
                        // A type 2 topic opens its group, built from the group id and the
                        // creator's nickname and id. Without a group id it falls back to the topic
                        // detail, as type 0 does.
                        if(!TextUtils.isEmpty(topic.getGroupId())) {
                            Group group = new Group();
                            group.setGroupId(topic.getGroupId());
                            group.setCreatedNickname(topic.getCreatedNickname());
                            group.setCreatedUserId(topic.getCreatedUserId());
                            group.setShouldLoadFromNetwork(1);
                            this.feed.openGroup(group);
                        } else {
                            topic.setShouldLoadFromNetwork(1);
                            this.feed.openTopicDetail(topic);
                        }
                    } else {
                        topic.setShouldLoadFromNetwork(1);
                        this.feed.openTopicDetail(topic);
                    }
                }
            } else if(entry.type == this.feed.groupViewType) {
                GroupChat chat = entry.groupChat;
                if(chat != null) {
                    // Chats with any other role do nothing on tap. The group passed on carries
                    // only id, name and image, and the role is passed separately.
                    if(chat.getRole() == -1 || chat.getRole() == -2) {
                        Group group = new Group();
                        group.setGroupId(chat.getGroupId());
                        group.setName(chat.getName());
                        group.setImg(chat.getImg());
                        this.feed.openGroupChat(group, chat.getRole());
                    }
                }
            }

        }
    }
}
