/*
 * Volley error handler on the topic-creation screen that, for any error, first dismisses the
 * loading dialog if one exists and then shows the network_disabled string.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class CreateTopicNetworkErrorListener implements Response.ErrorListener {
    final BBSCreateTopicActivity activity;
    CreateTopicNetworkErrorListener(BBSCreateTopicActivity a) {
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
