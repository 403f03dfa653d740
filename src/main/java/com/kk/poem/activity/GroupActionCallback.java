/*
 * Passes the topic action dialog's choices to the group screen: delete goes to deleteTopic, any
 * other action to setTopTopic with the dialog's status.
 */
package com.kk.poem.activity;

import com.kk.poem.view.TopicActionDialog;

class GroupActionCallback implements TopicActionDialog.TopicActionListener {
    final BBSViewGroupActivity activity;

    GroupActionCallback(BBSViewGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDelete(String topicId) {
        activity.deleteTopic(topicId);
    }

    @Override
    public void onAction(String topicId, int status) {
        activity.setTopTopic(topicId, status);
    }
}
