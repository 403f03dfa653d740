/*
 * Error listener for a group chat request that does nothing, so a failure leaves the screen and
 * its state exactly as they were.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class GroupChatNoopErrorListener implements Response.ErrorListener {
    final ImGroupChatDetailActivity activity;

    GroupChatNoopErrorListener(ImGroupChatDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
