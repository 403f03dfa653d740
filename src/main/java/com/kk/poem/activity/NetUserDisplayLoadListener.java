/*
 * Fills another user's profile screen from a loaded response: the nickname goes to the title and
 * name views, and gender and birthday are shown as text.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.NetUserInfoRet;
import com.kk.poem.util.CommonUtils;

class NetUserDisplayLoadListener implements Response.Listener<NetUserInfoRet> {
    final NetUserDisplayActivity activity;

    NetUserDisplayLoadListener(NetUserDisplayActivity paramNetUserDisplayActivity) {
        this.activity = paramNetUserDisplayActivity;
    }

    @Override
    public void onResponse(NetUserInfoRet paramNetUserInfoRet) {
        if (paramNetUserInfoRet != null) {
            // The activity's netUser is replaced even when the response holds no data, which
            // leaves it null.
            this.activity.netUser = paramNetUserInfoRet.getData();
            if (this.activity.netUser != null) {
                this.activity.nickname = this.activity.netUser.getNickname();
                this.activity.titleView.setText(this.activity.nickname);
                this.activity.nicknameView.setText(this.activity.nickname);
                // Gender 0 shows not-filled, 1 shows male, and any other value, such as 2, shows
                // female.
                if (this.activity.netUser.getGender() == 0) {
                    this.activity.genderView.setText(R.string.not_fill_in);
                } else if (this.activity.netUser.getGender() == 1) {
                    this.activity.genderView.setText(R.string.bbs_edit_gender_male);
                } else {
                    this.activity.genderView.setText(R.string.bbs_edit_gender_female);
                }
                // A birthday of zero or less shows not-filled; larger values are formatted by
                // CommonUtils.formatDate.
                if (this.activity.netUser.getBirthday() <= 0L) {
                    this.activity.birthView.setText(R.string.not_fill_in);
                } else {
                    String str = CommonUtils.formatDate(this.activity.netUser.getBirthday());
                    this.activity.birthView.setText(str);
                }
            }
        }

    }
}
