/*
 * Turns a tapped feed row into a Topic or Group and opens it through PlazaNewsFragment, choosing
 * the screen from the row's event number. Events 1 and 4 open a topic, and 2 and 5 open a poetry
 * view. Events 3, 6 and 7 open a group when the row has a group id, and otherwise a topic. Each
 * object built here carries only the id, title, description and image taken from the row, so it is
 * flagged to load the rest from the network.
 */
package com.kk.poem.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.FriendNewsResp;
import com.kk.poem.net.netbean.Group;
import com.kk.poem.net.netbean.Topic;

class PlazaItemClickListener implements AdapterView.OnItemClickListener {

	/* package */final PlazaNewsFragment fragment;

	PlazaItemClickListener(PlazaNewsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FriendNewsResp.FriendNewsInfo news = (FriendNewsResp.FriendNewsInfo) parent.getItemAtPosition(position);

		// A null item is ignored. An event outside 1 to 7 falls through every branch below and
		// opens nothing.
		if (news == null) {
			return;
		}

		// 新建话题，回复来的
		if (news.getEvent() == 1
				|| news.getEvent() == 4) {
			Topic topic = new Topic();
			topic.setTopicId(news.getTopicId());
			topic.setTitle(news.getTopicTitle());
			topic.setDescription(news.getTopicDesc());
			topic.setShouldLoadFromNetwork(1); // 进入后需要从网络加载
			fragment.openTopic(topic);
		} else if (news.getEvent() == 2
				|| news.getEvent() == 5) {
			Topic topic = new Topic();
			topic.setTopicId(news.getTopicId());
			topic.setTitle(news.getTopicTitle());
			topic.setDescription(news.getTopicDesc());
			topic.setShouldLoadFromNetwork(1); // 进入后需要从网络加载
			fragment.openPoetry(topic);
		} else if (news.getEvent() == 3) {
			// For event 3, a row without a group id always opens a topic, even if its topic id is
			// empty.
			if (!TextUtils.isEmpty(news.getGroupId())) { // 创建圈子返回来的
				Group group = new Group();
				group.setGroupId(news.getGroupId());
				group.setName(news.getGroupName());
				group.setDescription(news.getGroupDesc());
				group.setImg(news.getGroupImg());
				group.setShouldLoadFromNetwork(1); // 进入后需要从网络加载
				fragment.openGroup(group);
			} else { // 创建圈子帖子返回来的
				Topic topic = new Topic();
				topic.setTopicId(news.getTopicId());
				topic.setTitle(news.getTopicTitle());
				topic.setDescription(news.getTopicDesc());
				topic.setShouldLoadFromNetwork(1); // 进入后需要从网络加载
				fragment.openTopic(topic);
			}
		} else if (news.getEvent() == 6 ||
				news.getEvent() == 7) {
			// Unlike event 3, events 6 and 7 take the topic path only when the topic id is
			// non-empty. A row with neither id opens nothing.
			if (!TextUtils.isEmpty(news.getGroupId())) { // 加入圈子返回来的
				Group group = new Group();
				group.setGroupId(news.getGroupId());
				group.setName(news.getGroupName());
				group.setDescription(news.getGroupDesc());
				group.setImg(news.getGroupImg());
				group.setShouldLoadFromNetwork(1); // 进入后需要从网络加载
				fragment.openGroup(group);
			} else if (!TextUtils.isEmpty(news.getTopicId())) { // 加入圈子的帖子返回来的
				Topic topic = new Topic();
				topic.setTopicId(news.getTopicId());
				topic.setTitle(news.getTopicTitle());
				topic.setDescription(news.getTopicDesc());
				topic.setShouldLoadFromNetwork(1); // 进入后需要从网络加载
				fragment.openTopic(topic);
			}
		}
	}

}
