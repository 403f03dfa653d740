/*
 * Click handler that sends a follow-state request for one related user and passes itself to both
 * callbacks, so they can reach the user and the owning fragment.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.net.netbean.RelatedUser;
import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.util.StringUtil;

class FollowClickListener implements View.OnClickListener {
    final RelatedUserListFragment owner;
    final RelatedUser user;

    FollowClickListener(RelatedUserListFragment owner, RelatedUser user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public void onClick(View view) {
        String url = "http://forum.example/api/profile/unfollow.do";
        // The user's id goes in the uid query parameter.
        url = StringUtil.setUrlParam(url, "uid", user.getUserId());

        BasicRespRequest request = new BasicRespRequest(url, new FollowSuccessListener(this),
                new FollowErrorListener2(this));
        // The request runs asynchronously; the list changes only in FollowSuccessListener.
        request.enqueue();
    }
}
