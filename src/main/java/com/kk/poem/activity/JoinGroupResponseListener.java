/*
 * Handles the reply to a join-group request; a null reply is ignored. On status 200 it toasts that
 * the application was sent, hides the join area, shows the forbidden area and records status 0 for
 * the group in the shared group status map. When the screen was opened from a conversation it just
 * closes. Otherwise it sends a local broadcast carrying the group id, calls the activity's
 * group-updated hook and then closes. Failures show the server message, or a fixed failure text
 * with the status code.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.history.cache.AppConfig;
import com.kk.poem.net.netbean.BasicResp;

class JoinGroupResponseListener implements Response.Listener<BasicResp> {
    final ImGroupChatDetailActivity activity;
    final String groupId;

    JoinGroupResponseListener(ImGroupChatDetailActivity activity, String groupId) {
        this.activity = activity;
        this.groupId = groupId;
    }

    @Override
    public void onResponse(BasicResp response) {
        if (response != null) {
            if (response.getStatus() == 200) {
                activity.showToast2(R.string.sent_apply_join_group_chat);
                activity.joinLayout.setVisibility(View.GONE);
                activity.forbiddenLayout.setVisibility(View.VISIBLE);
                AppConfig.groupStatus.put(groupId, 0);
                if (AppConfig.groupChatFlag) {
                }
                if (activity.fromConversation) {
                    activity.finish();
                } else {
                    Intent intent = new Intent("broadcast_user_join_group_chat");
                    intent.putExtra("bbs_param_group_id", groupId);
                    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity.getApplicationContext());
                    lbm.sendBroadcast(intent);
                    activity.onGroupUpdated();
                    activity.finish();
                }
            } else if (!TextUtils.isEmpty(response.getMessage())) {
                activity.showToast(response.getMessage());
            } else {
                // For example, status 500 with an empty message shows the failure text followed by
                // " code:500".
                activity.showToast(activity.getString(R.string.sent_apply_join_group_chat_fail) + " code:" + response.getStatus());
            }
        }
    }
}
