/*
 * Silent Volley error listener: a failed group chat request is dropped without a message, a log
 * entry or any change to the activity.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class GroupChatSilentErrorListener implements Response.ErrorListener {
    final ImGroupChatDetailActivity activity;

    GroupChatSilentErrorListener(ImGroupChatDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
