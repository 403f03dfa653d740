/*
 * On a failed topic-delete request, shows the network-disabled toast and leaves the group screen's
 * topic list as it is.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class DeleteTopicErrorListener implements Response.ErrorListener {
    final BBSViewGroupActivity activity;

    DeleteTopicErrorListener(BBSViewGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showToast2(R.string.network_disabled);
    }
}
