/*
 * Item click on the poetry manager grid: groupType 0 opens that topic's detail, the groupType 1
 * add entry opens topic creation, and other types do nothing.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.Topic;

class PoetryManagerItemClickListener implements AdapterView.OnItemClickListener {

    PoetryManagerItemClickListener(BBSPoetryManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Drops a position past the list end; for example, position 5 with 5 topics is ignored.
        if (!activity.topics.isEmpty() && activity.topics.size() > position) {
            Topic topic = activity.topics.get(position);
            if (topic.getGroupType() == 0) {
                activity.openTopicDetail(topic);
            } else if (topic.getGroupType() == 1) {
                activity.openCreateTopic();
            }
        }
    }

    final BBSPoetryManagerActivity activity;
}
