/*
 * Sets the group detail user description to the approved-author text when the fetched NetUser has
 * approveAuth 2. Any other value, a null reply or null data leaves the view as it was.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.NetUser;
import com.kk.poem.net.netbean.NetUserInfoRet;

class GroupDetailUserInfoListener implements Response.Listener<NetUserInfoRet> {

    GroupDetailUserInfoListener(BBSGroupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(NetUserInfoRet response) {
        if (response != null) {
            NetUser user = response.getData();
            if (user != null && user.getApproveAuth() == 2) {
                activity.userDescView.setText(R.string.bbs_mine_approve_auth);
            }
        }
    }


    final BBSGroupDetailActivity activity;
}
