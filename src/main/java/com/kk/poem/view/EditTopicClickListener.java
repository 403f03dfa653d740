/*
 * Positive-button handler of the re-edit prompt: a click opens the topic creation screen with the
 * stored topic, one whose status is 4.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.net.netbean.Topic;

class EditTopicClickListener implements View.OnClickListener{
	final TopicListFragment fragment;
	final Topic topic;
	EditTopicClickListener(TopicListFragment fragment,Topic topic){
		this.fragment = fragment;
		this.topic = topic;
	}
	@Override
	public void onClick(View v) {
		fragment.openCreateTopic(topic);
	}
}
