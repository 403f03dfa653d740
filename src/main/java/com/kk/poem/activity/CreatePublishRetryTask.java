/*
 * Delayed step posted by CreatePublishCallback on failure; it only dismisses the loading dialog
 * when one exists.
 */
package com.kk.poem.activity;

class CreatePublishRetryTask implements Runnable {
    final CreatePublishCallback owner;
    CreatePublishRetryTask(CreatePublishCallback o) {
        owner = o;
    }
    @Override
    public void run() {
        if (owner.activity.loadingDialog != null) {
            owner.activity.loadingDialog.dismiss();
        }
    }
}
