/*
 * Opens the user-info screen for the author of the owning activity's selected topic when the
 * attached view is clicked, reaching the activity through the adapter that created this listener.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.view.View;

class ApproveTopicAuthorClickListener implements View.OnClickListener {
    final BBSApproveTopicActivity.TopicAdapter owner;

    ApproveTopicAuthorClickListener(BBSApproveTopicActivity.TopicAdapter topicAdapter) {
        this.owner = topicAdapter;
    }

    @Override
    public void onClick(View view) {
        // Nothing happens when no topic is selected or when its creator id is null or empty.
        if (owner.activity.selectedTopic != null && !TextUtils.isEmpty(owner.activity.selectedTopic.getCreatedUserId())) {
            owner.activity.openUserInfo(owner.activity.selectedTopic.getCreatedUserId(), owner.activity.selectedTopic.getCreatedNickname());
        }
    }
}
