/*
 * Opens the matching screen when a topic row is tapped: ordinary topics and unknown types open
 * topic detail, poetry topics (type 1) open the poetry view, and group topics (type 2) open the
 * group view. Header rows are ignored.
 */
package com.kk.poem.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.Group;
import com.kk.poem.net.netbean.Topic;

class TopicItemClickListener implements AdapterView.OnItemClickListener {

    final BbsTopicFragment fragment;

    TopicItemClickListener(BbsTopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Uses the parent's position so header views added to the list are counted the same way as
        // in the adapter.
        Topic topic = (Topic) parent.getItemAtPosition(position);
        if (topic != null) {
            int groupType = topic.getGroupType();
            // Date header rows (groupType 1) are not tappable.
            if (groupType == 1) {
                return;
            }

            switch (topic.getType()) {
                case 0:
                    // Sets the flag to 1 before opening, for both the detail and group screens.
                    topic.setShouldLoadFromNetwork(1);
                    fragment.openTopicDetail(topic);
                    break;
                case 1:
                    fragment.openPoetry(topic);
                    break;
                case 2:
                    String groupId = topic.getGroupId();
                    // A group topic without a group id falls back to the detail screen. Otherwise
                    // a Group is built with only the id, the creator's nickname and the creator's
                    // user id.
                    if (!TextUtils.isEmpty(groupId)) {

                        Group g = new Group();
                        g.setGroupId(groupId);
                        g.setCreatedNickname(topic.getCreatedNickname());
                        g.setCreatedUserId(topic.getCreatedUserId());
                        g.setShouldLoadFromNetwork(1);
                        fragment.openGroup(g);
                    } else {
                        topic.setShouldLoadFromNetwork(1);
                        fragment.openTopicDetail(topic);
                    }
                    break;
                default:
                    topic.setShouldLoadFromNetwork(1);
                    fragment.openTopicDetail(topic);
                    break;
            }
        }
    }

}
