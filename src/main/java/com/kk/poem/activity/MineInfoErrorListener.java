/*
 * Error listener for the profile summary request that only shows the network-disabled toast; the
 * fans, follow and tag views keep their current text.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class MineInfoErrorListener implements Response.ErrorListener {
    final MineInfoActivity activity;

    MineInfoErrorListener(MineInfoActivity paramMineInfoActivity) {
        this.activity = paramMineInfoActivity;
    }

    @Override
    public void onErrorResponse(VolleyError paramVolleyError) {
        this.activity.showToast(R.string.network_disabled);
    }
}
