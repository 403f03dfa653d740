/*
 * Fills in the group chat part of the group detail screen from a GroupChatInfoRet reply. Only a
 * non-null reply with status 200 and non-null data changes anything: it sets the member count text
 * and stores the role in joinGroupChatFlag. Every other reply is ignored without a message.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.GroupChat;
import com.kk.poem.net.netbean.GroupChatInfoRet;

class GroupChatInfoCallback implements Response.Listener<GroupChatInfoRet> {
    final BBSGroupDetailActivity activity;
    GroupChatInfoCallback(BBSGroupDetailActivity a) {
        activity = a;
    }

    @Override
    public void onResponse(GroupChatInfoRet data) {
        if (data != null) {
            if (data.getStatus() == 200) {
                GroupChat info = data.getData();
                if (info != null) {
                    int count = info.getMemberCount();
                    String template = activity.getString(R.string.bbs_group_chat_members);
                    // The count is passed to String.format as a String, so 12 becomes "12"; the
                    // template therefore needs a placeholder that accepts a string.
                    String text = String.format(template, Integer.toString(count));
                    activity.chatMemberCountView.setText(text);
                    activity.joinGroupChatFlag = info.getRole();
                }
            }
        }
    }
}
