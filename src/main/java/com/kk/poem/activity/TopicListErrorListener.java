/*
 * Failure handler for topic list loads. retryMode 1 switches the activity to display state 300;
 * any other mode only shows the network-disabled toast and keeps what is displayed.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class TopicListErrorListener implements Response.ErrorListener {
    TopicListErrorListener(BBSPoetryManagerActivity activity, int retryMode) {
        this.activity = activity;
        this.retryMode = retryMode;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (retryMode == 1) {
            activity.setDisplayedState(300);
        } else {
            activity.showToast2(R.string.network_disabled);
        }
    }

    final BBSPoetryManagerActivity activity;
    final int retryMode;
}
