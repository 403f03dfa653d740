/*
 * Volley error handler for the poetry topic publish request; every error, of any kind, shows the
 * network_disabled string and leaves the screen unchanged.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class CreatePoetryTopicErrorListener implements Response.ErrorListener {
    final BBSCreatePoetryEditTopicActivity activity;
    CreatePoetryTopicErrorListener(BBSCreatePoetryEditTopicActivity a) {
        activity = a;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showToast2(R.string.network_disabled);
    }
}
