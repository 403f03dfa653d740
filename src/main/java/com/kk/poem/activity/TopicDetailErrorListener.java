/*
 * On a failed topic-detail request, shows the network-disabled toast and keeps the topic and
 * header the activity already has.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class TopicDetailErrorListener implements Response.ErrorListener {
    final BBSTopicDetailActivity activity;

    TopicDetailErrorListener(BBSTopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        activity.showToast2(R.string.network_disabled);
    }
}
