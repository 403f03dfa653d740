/*
 * Opens the user info screen for a tapped system message row, passing the sender's id and
 * nickname. The apply id is passed only when the message type is 82 and the apply id is non-empty;
 * otherwise null goes in its place. A null row item is ignored.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.RongImNewMessageRet;

class ImSystemMessageItemClickListener implements AdapterView.OnItemClickListener {
    final ImSystemMessageActivity activity;

    ImSystemMessageItemClickListener(ImSystemMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        RongImNewMessageRet.NewMessage newMessage = (RongImNewMessageRet.NewMessage) parent.getItemAtPosition(position);
        if (newMessage != null) {
            boolean lookApply = (newMessage.getTp() == 82 && !TextUtils.isEmpty(newMessage.getApplyId()));
            activity.openUserInfo(newMessage.getUserId(), newMessage.getNickname(), lookApply ? newMessage.getApplyId() : null);
        }
    }
}
