/*
 * Opens the profile of a tapped new fan by passing its user id, nickname and portrait to the
 * activity.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.RelatedUser;

class MineMessageNewFansItemClickListener implements AdapterView.OnItemClickListener {
    final MineMessageNewFansActivity activity;

    MineMessageNewFansItemClickListener(
            MineMessageNewFansActivity paramMineMessageNewFansActivity) {
        this.activity = paramMineMessageNewFansActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
            int paramInt, long paramLong) {
        RelatedUser localRelatedUser = (RelatedUser) paramAdapterView
                .getItemAtPosition(paramInt);
        // A null item at the tapped position opens nothing.
        if (localRelatedUser != null) {
            this.activity.openUserInfo(localRelatedUser.getUserId(),
                    localRelatedUser.getNickname(), localRelatedUser
                    .getPortrait());
        }
    }
}
