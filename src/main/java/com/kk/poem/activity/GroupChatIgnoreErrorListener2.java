/*
 * Volley error listener for the group chat detail screen that ignores the error: a failed request
 * brings no toast, retry or state change.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class GroupChatIgnoreErrorListener2 implements Response.ErrorListener {
    final ImGroupChatDetailActivity activity;

    GroupChatIgnoreErrorListener2(ImGroupChatDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
