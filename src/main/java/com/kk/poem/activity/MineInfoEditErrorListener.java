/*
 * Error listener for a profile edit request that drops the activity's held portrait bitmap and
 * shows the network-disabled toast.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class MineInfoEditErrorListener implements Response.ErrorListener {
    final MineInfoEditActivity activity;

    MineInfoEditErrorListener(MineInfoEditActivity paramMineInfoEditActivity) {
        this.activity = paramMineInfoEditActivity;
    }

    @Override
    public void onErrorResponse(VolleyError paramVolleyError) {
        // With the bitmap cleared, a later profile load skips caching it under the server's
        // portrait key.
        this.activity.portraitBitmap = null;
        this.activity.showToast2(R.string.network_disabled);
    }
}
