/*
 * Error callback for the request sent by FollowClickListener that shows the short network-disabled
 * toast through the owning fragment's activity.
 */
package com.kk.poem.view;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class FollowErrorListener2 implements Response.ErrorListener {
    final FollowClickListener clickListener;

    FollowErrorListener2(FollowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The fragment may be detached when the response arrives, so the toast is skipped when
        // there is no activity.
        if (clickListener.owner.getActivity() != null) {
            Toast.makeText(clickListener.owner.getActivity(), R.string.network_disabled,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
