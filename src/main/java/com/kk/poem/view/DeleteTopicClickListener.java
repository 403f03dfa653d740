/*
 * Positive-button handler of the delete confirmation: a click passes the topic id fixed at
 * construction to TopicListFragment.deleteTopic, which sends the delete request.
 */
package com.kk.poem.view;

import android.view.View;

class DeleteTopicClickListener implements View.OnClickListener{
	final String topicId;
	final TopicListFragment fragment;
	DeleteTopicClickListener(TopicListFragment fragment,String topicId){
		this.fragment = fragment;
		this.topicId = topicId;
	}
	@Override
	public void onClick(View v) {
		fragment.deleteTopic(topicId);
	}
}
