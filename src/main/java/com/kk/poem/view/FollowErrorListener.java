/*
 * Shows the network_disabled toast when the follow request from onFollowClick fails. Duration 0 is
 * the short length, and the toast is skipped if the fragment has no activity.
 */
package com.kk.poem.view;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class FollowErrorListener implements Response.ErrorListener {
    final RelatedUserListFragment fragment;

    FollowErrorListener(RelatedUserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if(this.fragment.getActivity() != null) {
            Toast.makeText(this.fragment.getActivity(), R.string.network_disabled, 0).show();
        }

    }
}
