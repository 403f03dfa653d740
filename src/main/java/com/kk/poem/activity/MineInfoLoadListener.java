/*
 * Shows a loaded profile summary on the profile screen and stores part of it. The fans and follow
 * counts are formatted into their string resources, converted by the activity's text converter
 * when translation is on, and set on their buttons. Tags appear only when present. Gender,
 * birthday and portrait are then written to the account's user info and saved.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.net.netbean.MineInfoRet;
import com.kk.poem.net.netbean.NetUser;

class MineInfoLoadListener implements Response.Listener<MineInfoRet> {
    final MineInfoActivity activity;

    MineInfoLoadListener(MineInfoActivity paramMineInfoActivity) {
        this.activity = paramMineInfoActivity;
    }

    @Override
    public void onResponse(MineInfoRet paramMineInfoRet) {
        if (paramMineInfoRet != null) {
            NetUser localNetUser = paramMineInfoRet.getData();
            if (localNetUser != null) {
                // The count is turned into a decimal string first; for example, 12 fans puts "12"
                // into the resource's placeholder.
                String str2 = String.format(this.activity.getString(R.string.bbs_mine_info_fans),
                        new Object[] {
                        Integer.toString(localNetUser.getFans())
                });
                if (this.activity.translateEnabled) {
                    str2 = this.activity.textConverter.convert(str2);
                }
                this.activity.fansButton.setText(str2);
                String str1 = String.format(this.activity.getString(R.string.bbs_mine_info_focus),
                        new Object[] {
                        Integer.toString(localNetUser.getFollow())
                });
                if (this.activity.translateEnabled) {
                    str1 = this.activity.textConverter.convert(str1);
                }
                this.activity.focusButton.setText(str1);
                // Empty tags leave the tag view as it was, so this code only ever makes it visible
                // and never hides it.
                if (!TextUtils.isEmpty(localNetUser.getTags())) {
                    this.activity.userTagView.setVisibility(0);
                    this.activity.userTagView.setText(localNetUser.getTags());
                }
                UserInfoStore localUserInfoStore = AccountManager.getInstance(this.activity
                        .getApplicationContext()).getUserInfo();
                localUserInfoStore.setGender(localNetUser.getGender());
                localUserInfoStore.setBirth(localNetUser.getBirthday());
                // Unlike the edit screen's load, this writes the portrait as received, even when
                // it is empty.
                localUserInfoStore.setPortrait(localNetUser.getPortrait());
                localUserInfoStore.save();
            }
        }
    }
}
