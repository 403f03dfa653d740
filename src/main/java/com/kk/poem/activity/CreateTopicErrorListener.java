/*
 * Volley error handler for the topic-creation screen: any error dismisses the loading dialog when
 * one exists and shows network_disabled. Unlike a failed status reply, the dialog closes at once
 * with no failure state shown.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class CreateTopicErrorListener implements Response.ErrorListener {
    final BBSCreateTopicActivity activity;
    CreateTopicErrorListener(BBSCreateTopicActivity a) {
        activity = a;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        activity.showToast2(R.string.network_disabled);
    }
}
