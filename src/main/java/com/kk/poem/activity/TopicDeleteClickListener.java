/*
 * Sends the delete request for one topic. It adds topicId as a URL parameter, turns off Volley
 * caching, tags the request with activity.requestConfig.tag and enqueues it. Both listeners get
 * this object back for the activity and id.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.util.StringUtil;

class TopicDeleteClickListener implements View.OnClickListener {
    TopicDeleteClickListener(BBSPoetryManagerActivity activity, String topicId) {
        this.activity = activity;
        this.topicId = topicId;
    }

    @Override
    public void onClick(View v) {
        String url = StringUtil.setUrlParam("http://forum.example/api/topic/delete.do", "topicId", topicId);
        BasicRespRequest request = new BasicRespRequest(url, new TopicDeleteResponseListener(this),
                new TopicDeleteErrorListener(this));
        // With caching off, Volley neither answers this request from its cache nor stores its
        // reply.
        request.setShouldCache(false);
        request.setTag(activity.requestConfig.tag);
        request.enqueue();
    }

    final BBSPoetryManagerActivity activity;
    final String topicId; // 删除的话题ID
}
