/*
 * On a 200 group chat reply with data, fills the header's member count text and stores the data's
 * role in joinChatStatus. Null, non-200 or data-less replies change nothing.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.GroupChat;
import com.kk.poem.net.netbean.GroupChatInfoRet;

/** 群聊信息加载完成 */
class GroupChatCountListener implements Response.Listener<GroupChatInfoRet> {

    final BBSViewGroupActivity activity;
    GroupChatCountListener(BBSViewGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(GroupChatInfoRet response) {
        if (response != null) {
            if (response.getStatus()==200) {
                GroupChat data = response.getData();
                if (data != null) {
                    int count = data.getMemberCount();
                    String text = activity.getString(R.string.group_chat_count);
                    // The count is passed to the group_chat_count format as a string argument.
                    text = String.format(text, String.valueOf(count));
                    activity.headHolder.memberCountText.setText(text);
                    activity.joinChatStatus = data.getRole();
                }
            }
        }
    }
}
