/*
 * On a 200 reply, replaces the poetry screen's topic with the reply's data, redraws the list and
 * broadcasts the update. Status -552 toasts that the topic no longer exists and closes the screen.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.TopicDetailRet;

/** 话题详情请求成功 */
class TopicDetailListener2 implements Response.Listener<TopicDetailRet> {
    final BBSViewPoetryActivity activity;

    TopicDetailListener2(BBSViewPoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(TopicDetailRet response) {
        if (response.getStatus()== 200) {
            // A 200 reply with null data leaves the old topic untouched.
            if (response.getData() != null) {
                activity.topic = response.getData();
                activity.adapter.notifyDataSetChanged();
                activity.broadcastTopicUpdate();
            }
        } else {
            if (response.getStatus()==-552) {
                activity.showToast2(R.string.bbs_topic_not_exists);
                activity.finish();
            }
        }
    }
}
