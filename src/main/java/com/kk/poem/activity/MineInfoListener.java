/*
 * Success callback for the side bar's profile request. Status -597 ends the local session if one
 * is active and then always resets the header through onLogout. Any other status with a payload
 * copies gender, birthday, portrait, type and both authority flags into the stored user info,
 * calls save, and then fills in the nickname, fans and focus texts. A null payload changes
 * nothing.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.net.netbean.MineInfoRet;
import com.kk.poem.net.netbean.NetUser;

class MineInfoListener implements Response.Listener<MineInfoRet> {

    final SideBarFragment fragment;

    MineInfoListener(SideBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(MineInfoRet ret) {
        if (ret == null) {
            return;
        }

        if (ret.getStatus() == -597) {
            if (fragment.userSession.isLoggedIn()) {
                fragment.userSession.logout();
            }

            fragment.onLogout();
        } else {
            NetUser data = ret.getData();
            if (data != null) {
                UserInfoStore userInfo = fragment.userSession.getUserInfo();
                userInfo.setGender(data.getGender());
                userInfo.setBirth(data.getBirthday());
                userInfo.setPortrait(data.getPortrait());

                // Only type 2 is mirrored exactly. Any other server type demotes a locally stored
                // 2 to 1 and otherwise leaves the local type alone; for example, server 3 with
                // local 1 keeps 1.
                if (data.getType() == 2) {
                    if (userInfo.getType() != 2) {
                        userInfo.setType(2);
                    }
                } else if (userInfo.getType() == 2) {
                    userInfo.setType(1);
                }

                userInfo.setApproveAuth(data.getApproveAuth());
                userInfo.setGroupAuth(data.getGroupAuth());
                // save runs after every field above is set and before the views change.
                userInfo.save();

                fragment.nicknameView.setText(data.getNickname());
                String fansTemplate = fragment.getString(R.string.bbs_mine_info_fans);
                // The template's placeholder takes the count, so a fans count of 12 is formatted
                // into the fans label; focus uses the follow count the same way.
                String fansText = String.format(fansTemplate, data.getFans());
                fragment.fansView.setText(fansText);
                String focusTemplate = fragment.getString(R.string.bbs_mine_info_focus);
                String focusText = String.format(focusTemplate, data.getFollow());
                fragment.focusView.setText(focusText);
            }
        }
    }
}
