/*
 * Handles the group info response; a null response is ignored. On status 200 it stores the group,
 * requests its creator's info and binds the group to the views. On -596 it shows a
 * group-not-exists toast and closes the screen; any other status shows the server message if there
 * is one.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.GroupInfoRet;

class GroupInfoSuccessListener implements Response.Listener<GroupInfoRet> {
    final ImGroupChatDetailActivity activity;

    GroupInfoSuccessListener(ImGroupChatDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(GroupInfoRet response) {
        if (response != null) {
            if (response.getStatus() == 200) {
                activity.group = response.getData();
                activity.fetchCreatorInfo();
                activity.bindGroupInfo();
            } else if (response.getStatus() == -596) {
                activity.showToast2(R.string.bbs_group_not_exists);
                activity.finish();
            } else if (!TextUtils.isEmpty(response.getMessage())) {
                activity.showToast(response.getMessage());
            }
        }
    }
}
