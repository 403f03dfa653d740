/*
 * Handles the more control of the hot group chat section. While the fragment has an activity, it
 * sends the broadcast_visit_group_chat_conversation_list broadcast and logs the
 * bbs_hot_group_chat_more_click event through ErrorLogger.
 */
package com.kk.poem.view;

import android.content.Intent;
import android.view.View;

import com.kk.poem.analytics.ErrorLogger;

class HotGroupChatMoreClickListener implements android.view.View.OnClickListener {
    final FunnyTopicFragment.FeedAdapter section;

    HotGroupChatMoreClickListener(FunnyTopicFragment.FeedAdapter feedAdapter) {
        this.section = feedAdapter;
    }

    @Override
    public void onClick(View view) {
        if(this.section.fragment.getActivity() != null) {
            this.section.fragment.getActivity().sendBroadcast(new Intent("broadcast_visit_group_chat_conversation_list"));
            ErrorLogger.onEvent(this.section.fragment.getActivity(), "bbs_hot_group_chat_more_click");
        }
    }
}
