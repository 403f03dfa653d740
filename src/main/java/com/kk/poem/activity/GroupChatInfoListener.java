/*
 * Applies a group chat info response. Only with status 200 and non-null data does it copy the
 * member count and the user's role into the activity's join state, then refresh the action buttons
 * so they reflect the new values.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.GroupChat;
import com.kk.poem.net.netbean.GroupChatInfoRet;

class GroupChatInfoListener implements Response.Listener<GroupChatInfoRet> {
    final ImGroupChatDetailActivity activity;

    GroupChatInfoListener(ImGroupChatDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(GroupChatInfoRet response) {
        if (response != null && response.getStatus() == 200) {
            GroupChat groupChat = response.getData();
            if (groupChat != null) {
                activity.memberCount = groupChat.getMemberCount();
                activity.joinState = groupChat.getRole();
                activity.updateActionButtons();
            }
        }
    }
}
