/*
 * Handles the reply to a quit-group request; a null reply is ignored. On status 200 it shows a
 * toast and records -1 for the group in the shared status map. It then shows the confirm and
 * cancel join buttons, hides the quit button and the forbidden area, and sends a local broadcast
 * with the group id for receivers registered to that action. Failures show the server message, or
 * a fixed tip with the status code appended, for example " code:403".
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

class QuitGroupSuccessListener implements Response.Listener<BasicResp> {
    final ImGroupChatDetailActivity activity;
    final String groupId;

    QuitGroupSuccessListener(ImGroupChatDetailActivity activity, String groupId) {
        this.activity = activity;
        this.groupId = groupId;
    }

    @Override
    public void onResponse(BasicResp response) {
        if (response != null) {
            if (response.getStatus() == 200) {
                activity.showToast2(R.string.sent_quit_group_chat);
                AppConfig.groupStatus.put(groupId, -1);
                activity.confirmJoinButton.setVisibility(View.VISIBLE);
                activity.cancelJoinButton.setVisibility(View.VISIBLE);
                activity.quitButton.setVisibility(View.GONE);
                activity.forbiddenLayout.setVisibility(View.GONE);
                Intent intent = new Intent("broadcast_user_quit_group_chat");
                intent.putExtra("bbs_param_group_id", groupId);
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity.getApplicationContext());
                lbm.sendBroadcast(intent);
            } else if (!TextUtils.isEmpty(response.getMessage())) {
                activity.showToast(response.getMessage());
            } else {
                activity.showToast(activity.getString(R.string.approve_topic_fail_tips) + " code:" + response.getStatus());
            }
        }
    }
}
