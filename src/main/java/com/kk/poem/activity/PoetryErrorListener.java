/*
 * On a failed poetry request, shows the network-disabled toast and always switches the activity to
 * state 3, unlike the type-based article error listeners.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class PoetryErrorListener implements Response.ErrorListener {
    final BBSViewPoetryActivity activity;

    PoetryErrorListener(BBSViewPoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showToast2(R.string.network_disabled);
        activity.showState(3);
    }
}
