/*
 * Applies the topic-detail response: status 200 with data replaces the activity's topic and
 * redraws the header, status -552 toasts that the topic does not exist and closes the screen, and
 * any other status does nothing.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.TopicDetailRet;

class TopicDetailListener implements Response.Listener<TopicDetailRet> {
    final BBSTopicDetailActivity activity;

    TopicDetailListener(BBSTopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(TopicDetailRet topicDetailRet) {
        if (topicDetailRet.getStatus() == 200) {
            if (topicDetailRet.getData() != null) {
                activity.topic = topicDetailRet.getData();
                activity.refreshHeader();
            }
        } else if (topicDetailRet.getStatus() == -552) {
            activity.showToast2(R.string.bbs_topic_not_exists);
            activity.finish();
        }
    }
}
