/*
 * Loads the group shown on the group detail screen. On status 200 it stores the reply's data as
 * the activity's group before calling bindGroupData, which then sees the new value. -596 shows
 * bbs_group_not_exists and closes the screen; other statuses show any server message; a null reply
 * is ignored.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.GroupInfoRet;

class GroupDetailInfoCallback implements Response.Listener<GroupInfoRet> {
    final BBSGroupDetailActivity activity;
    GroupDetailInfoCallback(BBSGroupDetailActivity a) {
        activity = a;
    }
    @Override
    public void onResponse(GroupInfoRet data) {
        if (data != null) {
            if (data.getStatus() == 200) {
                activity.group = data.getData();
                activity.bindGroupData();
            } else if (data.getStatus() == -596) {
                activity.showToast2(R.string.bbs_group_not_exists);
                activity.finish();
            } else if (!TextUtils.isEmpty(data.getMessage())) {
                activity.showToast(data.getMessage());
            }
        }
    }
}
