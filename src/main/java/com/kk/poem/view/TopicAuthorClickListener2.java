/*
 * Click handler for a topic author in SpecialTopicFragment's list: it reaches the fragment through
 * the adapter and opens the author's profile from the topic's creator id and nickname.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.net.netbean.Topic;

class TopicAuthorClickListener2 implements View.OnClickListener{
	final Topic topic;
	final SpecialTopicFragment.TopicAdapter owner;
	TopicAuthorClickListener2(SpecialTopicFragment.TopicAdapter owner,Topic topic){
		this.owner = owner;
		this.topic=topic;
	}
	@Override
	public void onClick(View v) {
		owner.fragment.openUserProfile(topic.getCreatedUserId(), topic.getCreatedNickname());
	}
}
