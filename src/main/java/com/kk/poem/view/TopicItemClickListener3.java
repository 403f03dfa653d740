/*
 * Item click handler for the special-topic list: type-1 topics open the poetry viewer, and every
 * other type opens the topic detail screen.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.Topic;

class TopicItemClickListener3 implements AdapterView.OnItemClickListener {

    final SpecialTopicFragment owner;

    TopicItemClickListener3(SpecialTopicFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Topic topic = (Topic)adapterView.getItemAtPosition(position);
        // Positions with no topic behind them return null and are ignored.
        if (topic != null) {
            // The flag is set on the clicked Topic before it is parceled into the intent, so the
            // opened screen receives it.
            topic.setShouldLoadFromNetwork(1);
            if (topic.getType() == 1) { // view poetry
                owner.openPoetryActivity(topic);
            } else {
                owner.openTopicDetail(topic);
            }
        }
    }
}
