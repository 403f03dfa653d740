/*
 * Volley error callback for the side bar's message-count request; it ignores every failure, so the
 * message button's tip stays as it was.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class MessageCountErrorListener2 implements Response.ErrorListener {

    final SideBarFragment fragment;

    MessageCountErrorListener2(SideBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        //Nothing to do
    }
}
