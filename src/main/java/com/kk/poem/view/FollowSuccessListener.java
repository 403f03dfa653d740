/*
 * Success callback for the request sent by FollowClickListener that sets the clicked user's follow
 * status to 1 and redraws the fragment's list, so the row shows the change.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.net.netbean.BasicResp;

class FollowSuccessListener implements Response.Listener<BasicResp> {
    final FollowClickListener clickListener;

    FollowSuccessListener(FollowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResponse(BasicResp basicResp) {
        clickListener.user.setFollowStatus(1);
        // If the adapter does not exist yet, only the model is updated.
        if (clickListener.owner.adapter != null) {
            clickListener.owner.adapter.notifyDataSetChanged();
        }
    }
}
