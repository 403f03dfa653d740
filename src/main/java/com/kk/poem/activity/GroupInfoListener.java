/*
 * On a 200 group info reply, stores the group and redraws the header when it is not null. Status
 * -596 toasts that the group no longer exists and closes the screen.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.GroupInfoRet;

/** 群组信息加载完成 */
class GroupInfoListener implements Response.Listener<GroupInfoRet> {
    final BBSViewGroupActivity activity;
    GroupInfoListener(BBSViewGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(GroupInfoRet response) {
        if (response != null) {
            if (response.getStatus()==200) {
                // Assigned before the null check, so a 200 reply without data also clears a
                // previously loaded group.
                activity.group = response.getData();
                if (activity.group!=null) {
                    activity.refreshHeader();
                }
            } else if (response.getStatus()==-596) {
                // 群组不存在了，关闭群组页面
                activity.showToast2(R.string.bbs_group_not_exists);
                activity.finish();
            }
        }
    }
}
