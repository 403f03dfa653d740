/*
 * Error callback for the Umeng token upload in SideBarFragment; failures are ignored, and nothing
 * is retried or shown.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class UmengTokenErrorListener implements Response.ErrorListener {

    final SideBarFragment fragment;

    UmengTokenErrorListener(SideBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        //Nothing to do
    }
}
