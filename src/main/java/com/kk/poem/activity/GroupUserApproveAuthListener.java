/*
 * Reads a user info response and, only when the user's approve-auth value is 2, sets the user
 * description to the approved-auth label. Any other value, a null response or null data leaves the
 * description unchanged.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.NetUser;
import com.kk.poem.net.netbean.NetUserInfoRet;

class GroupUserApproveAuthListener implements Response.Listener<NetUserInfoRet> {
    final ImGroupChatDetailActivity activity;

    GroupUserApproveAuthListener(ImGroupChatDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(NetUserInfoRet response) {
        if (response != null) {
            NetUser netUser = response.getData();
            if (netUser != null) {
                if (netUser.getApproveAuth() == 2) {
                    activity.userDesc.setText(R.string.bbs_mine_approve_auth);
                }
            }
        }
    }
}
