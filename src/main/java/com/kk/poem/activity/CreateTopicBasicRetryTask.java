/*
 * Delayed step posted by CreateTopicBasicCallback on failure; it dismisses the loading dialog if
 * one exists.
 */
package com.kk.poem.activity;

class CreateTopicBasicRetryTask implements Runnable {
    final CreateTopicBasicCallback owner;
    CreateTopicBasicRetryTask(CreateTopicBasicCallback o) {
        owner = o;
    }
    @Override
    public void run() {
        if (owner.activity.loadingDialog != null) {
            owner.activity.loadingDialog.dismiss();
        }
    }
}
