/*
 * On a failed follow or unfollow request, clears followPending and shows the network-disabled
 * toast; the button and topic follow status stay as they were.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class FollowTopicErrorListener implements Response.ErrorListener {
    final BBSTopicDetailActivity activity;

    FollowTopicErrorListener(BBSTopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        activity.followPending = false;
        activity.showToast2(R.string.network_disabled);
    }
}
