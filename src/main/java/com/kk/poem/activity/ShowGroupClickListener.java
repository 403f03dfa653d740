/*
 * Click handler that asks the activity to quit the group held in its group field, using that
 * group's id; the group must already be set.
 */
package com.kk.poem.activity;

import android.view.View;

class ShowGroupClickListener implements View.OnClickListener {
    final ImGroupChatDetailActivity activity;

    ShowGroupClickListener(ImGroupChatDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.quitGroup(activity.group.getGroupId());
    }
}
