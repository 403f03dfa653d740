/*
 * Volley error listener for the quit request that shows the network-disabled toast on any error
 * and leaves the buttons unchanged.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class GroupQuitErrorListener2 implements Response.ErrorListener {
    final ImGroupChatDetailActivity activity;

    GroupQuitErrorListener2(ImGroupChatDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showToast2(R.string.network_disabled);
    }
}
