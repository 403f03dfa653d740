/*
 * Success callback for the side bar's message-count request: it stores the returned count on the
 * fragment and toggles the message button's tip from it.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.MessageCountRet;

class MessageCountListener2 implements Response.Listener<MessageCountRet> {

    final SideBarFragment fragment;

    MessageCountListener2(SideBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(MessageCountRet data) {
        if (data == null) {
            return;
        }

        fragment.messageCount = data.getData();
        // A null payload still overwrites the stored count but leaves the tip as it was; otherwise
        // a count above zero, not counting topic replies, shows it.
        if (fragment.messageCount != null) {
            if (fragment.messageCount.getCountWithoutTopicReply() > 0) {
                fragment.messageButton.showTips();
            } else {
                fragment.messageButton.hideTips();
            }
        }
    }
}
