/*
 * Handles the two actions of the group popup, logging an analytics event for each. Join does
 * nothing without a loaded group and opens login when the account is not logged in. Otherwise it
 * requests a join only when the group's join status is not 1. Detail opens the group detail page
 * for the current group.
 */
package com.kk.poem.activity;

import android.content.Context;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.view.GroupActionPopup;

class GroupDetailActionListener implements GroupActionPopup.GroupActionListener {
    final BBSViewGroupActivity activity;
    GroupDetailActionListener(BBSViewGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onJoinClick() {
        // 加入群
        Context context = activity.getApplicationContext();
        ErrorLogger.logEvent(context, "bbs_main_group_detail_join");

        if (activity.group!=null) {
            if (AccountManager.getInstance(activity.getApplicationContext()).isLoggedIn()==false) {
                activity.openLogin();
            } else {
                // 查看是否已经加入，只有未加入过的才发起加入
                if (activity.group.getJoinStatus() != 1) {
                    activity.joinGroup(activity.group.getGroupId());
                }
            }
        }
    }

    @Override
    public void onDetailClick() {
        // 查看群详情
        ErrorLogger.logEvent(activity.getApplicationContext(), "bbs_main_group_detail_info");
        activity.openGroupDetail(activity.group);
    }
}
