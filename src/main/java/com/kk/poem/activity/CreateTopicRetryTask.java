/*
 * Delayed step posted by CreateTopicResponseCallback on failure; it dismisses the loading dialog
 * when one exists.
 */
package com.kk.poem.activity;

class CreateTopicRetryTask implements Runnable {
    final CreateTopicResponseCallback owner;
    CreateTopicRetryTask(CreateTopicResponseCallback o) {
        owner = o;
    }
    @Override
    public void run() {
        if (owner.activity.loadingDialog != null) {
            owner.activity.loadingDialog.dismiss();
        }
    }
}
