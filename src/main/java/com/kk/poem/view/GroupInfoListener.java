/*
 * Success callback for the group-info request. When the response has status 200 and carries data,
 * it records the group's role in the shared AppConfig.groupRoles map under the requested group id.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.net.netbean.GroupChat;
import com.kk.poem.net.netbean.GroupChatInfoRet;
import com.kk.poem.history.cache.AppConfig;

class GroupInfoListener implements Response.Listener<GroupChatInfoRet> {
    
    final BbsCommunityFragment fragment;
    final String groupId;

    GroupInfoListener(BbsCommunityFragment f, String id) {
        fragment = f;
        groupId = id;
    }

    @Override
    public void onResponse(GroupChatInfoRet response) {
        // A null response, any other status or missing data leaves the map untouched; a later
        // successful response for the same id overwrites the stored role.
        if (response != null && response.getStatus() == 200) {

            GroupChat groupChat = response.getData();
            if (groupChat != null) {
                AppConfig.groupRoles.put(groupId, groupChat.getRole());
            }
        }
    }
}
