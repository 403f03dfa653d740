/*
 * Error callback for the message count request; it keeps its BBSMainFragment but changes nothing,
 * so counts and badge keep their last values.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class MessageCountErrorListener implements Response.ErrorListener {

    MessageCountErrorListener(BBSMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    final BBSMainFragment fragment;
}
