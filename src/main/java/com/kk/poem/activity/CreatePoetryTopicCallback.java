/*
 * Handles the reply to publishing a poetry topic by status. -597 opens login and -548 shows
 * bbs_create_topic_unauthorized; any other non-200 status shows the server message, or
 * bbs_topic_publish_fail when that message is empty.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.netbean.TopicInfoResp;

/**
 * On success, builds a Topic locally from the screen's own fields, since the reply gives only its
 * id, then opens it for its first article and returns it.
 */
class CreatePoetryTopicCallback implements Response.Listener<TopicInfoResp> {
    final BBSCreatePoetryEditTopicActivity activity;
    CreatePoetryTopicCallback(BBSCreatePoetryEditTopicActivity a) {
        activity = a;
    }

    @Override
    public void onResponse(TopicInfoResp data) {
        if (data.getStatus() == 200) {
            activity.showToast2(R.string.bbs_topic_publish_success);

            // Only the topic id comes from the reply; title, cover server name, and the creator's
            // id and nickname come from the activity, and all other Topic fields keep their
            // defaults.
            Topic temp = new Topic();
            temp.setTopicId(data.getData().getTopicId());
            temp.setTitle(activity.titleText);
            temp.setCover(activity.cover.getServerName());
            temp.setCreatedUserId(activity.currentUser.getUserId());
            temp.setCreatedNickname(activity.currentUser.getNickname());
            // The same Topic object is first passed to openPoetryView and then handed to
            // returnResult.
            activity.openPoetryView(temp);
            activity.returnResult(temp);
        } else if (data.getStatus() == -597) {
            activity.openLogin();
        } else if (data.getStatus() == -548) {
            activity.showToast2(R.string.bbs_create_topic_unauthorized);
        } else {
            if (!TextUtils.isEmpty(data.getMessage())) {
                activity.showToast(data.getMessage());
            } else {
                activity.showToast2(R.string.bbs_topic_publish_fail);
            }
        }
    }
}
