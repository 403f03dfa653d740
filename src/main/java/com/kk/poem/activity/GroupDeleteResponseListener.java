/*
 * Handles the group delete reply. Status 200 shows success, broadcasts the dismiss-group action
 * with the group id and closes the screen. -596 shows group-not-exists and also closes. Any other
 * status shows the server message if present, and a null reply is ignored.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.BasicResp;

class GroupDeleteResponseListener implements Response.Listener<BasicResp> {
    GroupDeleteResponseListener(GroupDeleteClickListener l) {
        this.deleteClickListener = l;
    }

    @Override
    public void onResponse(BasicResp response) {
        if (response != null) {
            if (response.getStatus() == 200) {
                deleteClickListener.activity.showToast2(R.string.bbs_group_delete_success);

                // Sent through LocalBroadcastManager, so only receivers registered there for this
                // action within the app receive it.
                Intent intent = new Intent("com.kk.poem.action.broadcast_dismiss_group");
                intent.putExtra("bbs_param_group_id", deleteClickListener.groupId);
                LocalBroadcastManager.getInstance(deleteClickListener.activity.getApplicationContext()).sendBroadcast(intent);
                deleteClickListener.activity.finish();
            } else if (response.getStatus() == -596) {
                deleteClickListener.activity.showToast2(R.string.bbs_group_not_exists);
                deleteClickListener.activity.finish();
            } else if (!TextUtils.isEmpty(response.getMessage())) {
                deleteClickListener.activity.showToast(response.getMessage());
            }
        }
    }

    final GroupDeleteClickListener deleteClickListener;
}
