/*
 * Volley error handler for the quit-group request; any error shows the network_disabled string and
 * leaves the screen unchanged.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class GroupQuitErrorListener implements Response.ErrorListener {
    final GroupQuitClickListener owner;
    GroupQuitErrorListener(GroupQuitClickListener o) {
        owner = o;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.activity.showToast2(R.string.network_disabled);
    }
}
