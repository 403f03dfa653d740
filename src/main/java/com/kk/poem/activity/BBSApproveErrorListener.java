/*
 * Reports any failed network request of the approve-topic screen by showing the network-disabled
 * message through the activity's toast helper.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class BBSApproveErrorListener implements Response.ErrorListener {

    final BBSApproveTopicActivity activity;

    BBSApproveErrorListener(BBSApproveTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showToast2(R.string.network_disabled);
    }

}
