/*
 * When a system message request fails, it ends both the load-more and the refresh indicator on the
 * message list so neither keeps running; the loaded messages are left untouched.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class MessagesErrorListener implements Response.ErrorListener {
    final ImSystemMessageActivity activity;

    MessagesErrorListener(ImSystemMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.messageList.stopLoadMore();
        activity.messageList.stopRefresh();
    }
}
