/*
 * Once the follow request succeeds, sets the user's follow status to 2 regardless of the response
 * body. It then redraws the list so the row binds the button image used for status 2.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.net.netbean.BasicResp;
import com.kk.poem.net.netbean.RelatedUser;

class FollowResponseListener implements Response.Listener<BasicResp> {
    final RelatedUserListFragment fragment;
    final RelatedUser user;

    FollowResponseListener(RelatedUserListFragment fragment, RelatedUser user) {
        this.fragment = fragment;
        this.user = user;
    }

    @Override
    public void onResponse(BasicResp resp) {
        this.user.setFollowStatus(2);
        if(this.fragment.adapter != null) {
            this.fragment.adapter.notifyDataSetChanged();
        }

    }
}
