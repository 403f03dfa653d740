/*
 * Error handler for one poem fetch. It toasts the network message and removes the position from
 * requestedIds, so that id no longer counts as requested.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class RequestErrorListener implements Response.ErrorListener {
    final PoemReadListActivity activity;
    final int position;
    
    RequestErrorListener(PoemReadListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, R.string.network_disabled, Toast.LENGTH_SHORT).show();
        activity.requestedIds.delete(position);
    }
}
