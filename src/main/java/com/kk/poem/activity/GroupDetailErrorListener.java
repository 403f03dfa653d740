/*
 * Volley error handler for group detail requests; every error shows the network_disabled string
 * and changes nothing else.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class GroupDetailErrorListener implements Response.ErrorListener {
    final BBSGroupDetailActivity activity;
    GroupDetailErrorListener(BBSGroupDetailActivity a) {
        activity = a;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showToast2(R.string.network_disabled);
    }
}
