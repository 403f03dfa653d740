/*
 * Applies a message-count reply to BBSMainFragment. If the reply-on-followed, reply-on-mine or
 * new-event count is positive, it stores the counts and shows the badge; otherwise it hides the
 * badge.
 */
package com.kk.poem.activity;

import android.view.View;

import com.android.volley.Response;
import com.kk.poem.net.netbean.MessageCountRet;

class MessageCountResponseListener implements Response.Listener<MessageCountRet> {
    MessageCountResponseListener(BBSMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(MessageCountRet response) {
        if (response != null) {
            MessageCountRet.MessageCount msg = response.getData();
            if (msg != null) {
                if (msg.getTopicReplyFollow() > 0
                        || msg.getTopicReplyMy() > 0 || msg.getNewEvent() > 0) {
                    // Example: follow 2, my 3 and event 0 give topicReplyCount 5 and
                    // friendNewsCount 0. When all are zero, only the badge changes and the stored
                    // counts are left as they were.
                    fragment.topicReplyCount = msg.getTopicReplyFollow()
                            + msg.getTopicReplyMy();
                    fragment.friendNewsCount = msg.getNewEvent();
                    fragment.messageTips.setVisibility(View.VISIBLE);
                } else {
                    fragment.messageTips.setVisibility(View.GONE);
                }
            }
        }
    }

    final BBSMainFragment fragment;
}
