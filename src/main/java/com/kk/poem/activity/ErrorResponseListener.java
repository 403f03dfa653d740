/*
 * Handles a failed banner request by having PoemHotFragment load its banner from the local cache;
 * the error itself is not inspected.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorResponseListener implements Response.ErrorListener {
    final PoemHotFragment fragment;

    ErrorResponseListener(PoemHotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        fragment.loadBannerFromCache();
    }
}
