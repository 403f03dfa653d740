/*
 * Handles the reply to the quit-group request started by GroupQuitClickListener, reaching the
 * activity and group id through that listener. On 200 it shows a success toast, hides
 * deleteButton, and sends a local broadcast with action com.kk.poem.action.broadcast_quit_group
 * carrying the group id under bbs_param_group_id, which receivers registered in this app can act
 * on. -596 closes the screen; other statuses show any server message.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.BasicResp;

class GroupQuitCallback implements Response.Listener<BasicResp> {
    final GroupQuitClickListener owner;
    GroupQuitCallback(GroupQuitClickListener o) {
        owner = o;
    }

    @Override
    public void onResponse(BasicResp data) {
        if (data != null) {
            if (data.getStatus() == 200) {
                owner.activity.showToast2(R.string.bbs_group_out_success);
                owner.activity.deleteButton.setVisibility(View.GONE);
                Intent intent = new Intent("com.kk.poem.action.broadcast_quit_group");
                intent.putExtra("bbs_param_group_id", owner.groupId);
                LocalBroadcastManager.getInstance(owner.activity.getApplicationContext()).sendBroadcast(intent);
            } else if (data.getStatus() == -596) {
                owner.activity.showToast2(R.string.bbs_group_not_exists);
                owner.activity.finish();
            } else if (!TextUtils.isEmpty(data.getMessage())) {
                owner.activity.showToast(data.getMessage());
            }
        }
    }
}
