/*
 * Volley error callback for the topic feed's banner request; its handler takes no action, so a
 * failed banner load leaves the feed unchanged.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class BannerErrorListener implements Response.ErrorListener {
    final FunnyTopicFragment feed;

    BannerErrorListener(FunnyTopicFragment fragment) {
        this.feed = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ;
    }
}
