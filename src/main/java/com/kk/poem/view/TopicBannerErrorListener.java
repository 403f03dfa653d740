/*
 * Error callback for the banner request that ignores the failure, so the fragment's banner list
 * and banner view keep whatever they held before.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class TopicBannerErrorListener implements Response.ErrorListener {
    final BbsTopicFragment fragment;

    TopicBannerErrorListener(BbsTopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
