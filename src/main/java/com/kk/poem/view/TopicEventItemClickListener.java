/*
 * Turns a clicked topic event into a Topic flagged to load from the network, copying the id,
 * title, description, counts and type. It then opens the poem view for type 1 and the topic detail
 * screen for any other type.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.netbean.TopicEventRet;

class TopicEventItemClickListener implements AdapterView.OnItemClickListener {
	final PlazaTopicNewsFragment fragment;
	TopicEventItemClickListener(final PlazaTopicNewsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TopicEventRet.TopicEvent item = (TopicEventRet.TopicEvent) parent.getItemAtPosition(position);
		// A click whose item is null opens nothing.
		if (item != null) {
			Topic topic = new Topic();
			topic.setShouldLoadFromNetwork(1);
			topic.setTopicId(item.getTopicId());
			topic.setTitle(item.getTitle());
			topic.setDescription(item.getDescription());
			topic.setReply(item.getReply());
			topic.setView(item.getView());
			topic.setType(item.getType());
			topic.setShouldLoadFromNetwork(1);
			
			if (topic.getType() == 1) {
				fragment.openPoemView(topic);
			} else {
				fragment.openTopicDetail(topic);
			}
		}
	}
	
}
