/*
 * On a failed topic detail request, only shows the network-disabled toast; the current topic and
 * list stay as they are.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

/** 话题详情请求失败 */
class TopicDetailErrorListener2 implements Response.ErrorListener {
    final BBSViewPoetryActivity activity;

    TopicDetailErrorListener2(BBSViewPoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showToast2(R.string.network_disabled);
    }
}
