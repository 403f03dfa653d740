/*
 * Error listener for loading another user's profile that only shows the network-disabled toast,
 * leaving the displayed fields as they were.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class NetUserDisplayErrorListener implements Response.ErrorListener {
    final NetUserDisplayActivity activity;

    NetUserDisplayErrorListener(NetUserDisplayActivity paramNetUserDisplayActivity) {
        this.activity = paramNetUserDisplayActivity;
    }

    @Override
    public void onErrorResponse(VolleyError paramVolleyError) {
        this.activity.showToast2(R.string.network_disabled);
    }
}
