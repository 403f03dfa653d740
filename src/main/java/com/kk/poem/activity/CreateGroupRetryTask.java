/*
 * Delayed step posted by CreateGroupRequestCallback after a failed result; it dismisses the
 * activity's loading dialog if one exists.
 */
package com.kk.poem.activity;

class CreateGroupRetryTask implements Runnable {
    final CreateGroupRequestCallback owner;
    CreateGroupRetryTask(CreateGroupRequestCallback o) {
        owner = o;
    }
    @Override
    public void run() {
        if (owner.activity.loadingDialog != null) {
            owner.activity.loadingDialog.dismiss();
        }
    }
}
