/*
 * Runnable that dismisses the given dialog and then finishes the topic-creation activity unless it
 * is already finishing.
 */
package com.kk.poem.activity;

import com.kk.poem.view.ConfirmDialog2;

class CreateTopicFinishTask implements Runnable {
    final BBSCreateTopicActivity activity;
    final ConfirmDialog2 dialog;
    CreateTopicFinishTask(BBSCreateTopicActivity a, ConfirmDialog2 d) {
        activity = a;
        dialog = d;
    }
    @Override
    public void run() {
        dialog.dismiss();
        if (!activity.isFinishing())
        activity.finish();
    }
}
