/*
 * Appends each group chat in the response to the feed as an entry of groupViewType, then redraws
 * the adapter. Message 101 is posted and the refresh indicator stopped even when the response or
 * its data is null.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.net.netbean.GroupChat;
import com.kk.poem.net.netbean.GroupChatListRet;

class GroupChatListResponseListener implements Response.Listener<GroupChatListRet> {
    final FunnyTopicFragment feed;

    GroupChatListResponseListener(FunnyTopicFragment fragment) {
        this.feed = fragment;
    }

    @Override
    public void onResponse(GroupChatListRet ret) {
        if(ret != null && ret.getData() != null) {
            this.feed.showState(1);
            int size = ret.getData().size();

            for(int i = 0; i < size; ++i) {
                GroupChat chat = (GroupChat)ret.getData().get(i);
                FunnyTopicFragment.FeedEntry entry = this.feed.new FeedEntry();
                entry.type = this.feed.groupViewType;
                // The first chat is tagged groupChatMemberType and the last groupChatMoreType.
                // With one chat only the first tag applies; with three chats, the middle one keeps
                // its own group type.
                if(i == 0) {
                    chat.setGroupType(this.feed.groupChatMemberType);
                } else if(i == size - 1) {
                    chat.setGroupType(this.feed.groupChatMoreType);
                }

                entry.groupChat = chat;
                this.feed.feedItems.add(entry);
            }

            this.feed.adapter.notifyDataSetChanged();
        }

        this.feed.refreshHandler.sendEmptyMessage(101);
        this.feed.listView.stopRefresh();
    }
}
