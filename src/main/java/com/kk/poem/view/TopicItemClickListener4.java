/*
 * Routes a tap on a topic row by status and type: status 4 asks whether to re-edit the topic, and
 * any other topic opens as a poem (type 1) or as a discussion. Rows that return a null item are
 * ignored.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.Topic;

class TopicItemClickListener4 implements AdapterView.OnItemClickListener{
	final TopicListFragment fragment;
	TopicItemClickListener4(TopicListFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Topic topic = (Topic) parent.getItemAtPosition(position);
		if(topic != null) {
			if (topic.getStatus() == 4) {//打开编辑话题
				fragment.showEditDialog(topic);
			} else {
				// A status 2 topic with new items has its counter cleared and the list redrawn
				// before it opens.
				if (topic.getStatus() == 2 && topic.getNewCount() > 0) {
					topic.setNewCount(0);
					fragment.adapter.notifyDataSetChanged();
				}
				// Set on the shared Topic object before it is parceled into the intent.
				topic.setShouldLoadFromNetwork(1);
				if (topic.getType() == 1) {//One Poem
					fragment.openPoetryView(topic);
				} else {//话题讨论
					fragment.openTopicDetail(topic);
				}
			}
		}
	}
}
