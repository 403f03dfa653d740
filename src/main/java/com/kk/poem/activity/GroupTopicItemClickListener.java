/*
 * Opens the detail screen for a tapped topic in a group list. Every tap is logged, even on rows
 * that open nothing; only non-null topics of type 2 open, and each first gets
 * setShouldLoadFromNetwork(1).
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.net.netbean.Topic;

class GroupTopicItemClickListener implements AdapterView.OnItemClickListener {

    final BBSViewGroupActivity activity;

    GroupTopicItemClickListener(BBSViewGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ErrorLogger.log(activity.getApplicationContext(), "bbs_main_group_detail_view_topic");
        Topic topic = (Topic) parent.getItemAtPosition(position);
        if (topic != null) {
            if (topic.getType() == 2) {
                topic.setShouldLoadFromNetwork(1);
                activity.openTopicDetail(topic);
            }
        }

    }
}
