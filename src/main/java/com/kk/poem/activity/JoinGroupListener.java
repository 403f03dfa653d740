/*
 * Reports the result of a join-group request. A 200 reply marks the group joined and toasts
 * success. Status -597 opens login and stops. Status -596 toasts that the group no longer exists.
 * Any other status shows the server message when there is one.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.BasicResp;

/** 加入群请求成功 */
class JoinGroupListener implements Response.Listener<BasicResp> {
    final BBSViewGroupActivity activity;

    JoinGroupListener(BBSViewGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BasicResp response) {
        if (response!=null) {
            if (response.getStatus()==200) {
                activity.showToast2(R.string.bbs_group_join_success);
                activity.group.setJoinStatus(1);
            }
            if (response.getStatus()==-597) {
                activity.openLogin();
                return;
            }
            // A 200 reply also reaches this branch, so a non-empty message after success is shown
            // as well.
            if (response.getStatus()==-596) {
                activity.showToast2(R.string.bbs_group_not_exists);
            } else {
                // 是否返回了错误信息
                if (!TextUtils.isEmpty(response.getMessage())) {
                    activity.showToast(response.getMessage());
                }
            }
        }
    }
}
