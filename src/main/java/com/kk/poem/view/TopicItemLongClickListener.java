/*
 * A long press offers deletion only for status 4 topics. Returning true consumes the press in
 * every case, including null rows, so no ordinary item click follows it.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.Topic;

class TopicItemLongClickListener implements AdapterView.OnItemLongClickListener{
	final TopicListFragment fragment;
	TopicItemLongClickListener(TopicListFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Topic topic = (Topic) parent.getItemAtPosition(position);
		if(topic != null) {
			if (topic.getStatus() == 4) {
				fragment.confirmDelete(topic.getTopicId());
			}
		}
		return true;
	}
}
