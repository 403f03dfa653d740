package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

/**
 * Any Volley error while deleting a group is shown as a network problem.
 */
class GroupDeleteErrorListener implements Response.ErrorListener {
    final GroupDeleteClickListener owner;

    GroupDeleteErrorListener(GroupDeleteClickListener o) {
        owner = o;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The activity is reached through the click listener that sent the request. The error's
        // type and status are never looked at.
        owner.activity.showToast2(R.string.network_disabled);
    }
}
