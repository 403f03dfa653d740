/*
 * On a failed follow or unfollow request, clears the activity's followPending flag, as the success
 * listener does, and shows the network-disabled toast.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

/** 关注或取消关注话题请求失败 */
class FollowTopicErrorListener2 implements Response.ErrorListener {
    final BBSViewPoetryActivity activity;

    FollowTopicErrorListener2(BBSViewPoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.followPending = false;
        activity.showToast2(R.string.network_disabled);
    }

}
