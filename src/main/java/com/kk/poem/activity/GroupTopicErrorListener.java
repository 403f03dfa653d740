/*
 * On a failed group-topic request, shows the network-disabled toast; nothing else on the group
 * screen changes here.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class GroupTopicErrorListener implements Response.ErrorListener {

    final BBSViewGroupActivity activity;

    GroupTopicErrorListener(BBSViewGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        activity.showToast2(R.string.network_disabled);
    }
}
