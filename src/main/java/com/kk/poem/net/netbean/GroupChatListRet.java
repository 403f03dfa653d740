package com.kk.poem.net.netbean;

import java.util.List;

/**
 * Reply holding a list of group chats.
 */
public class GroupChatListRet {
    /**
     * Null, not an empty list, when the reply carries no data.
     */
    private List<GroupChat> data;

    public List<GroupChat> getData() {
        return data;
    }
}
