/*
 * Runnable that dismisses the given dialog and then finishes the group-creation activity unless it
 * is already finishing, for use wherever a Runnable is expected.
 */
package com.kk.poem.activity;

import com.kk.poem.view.ConfirmDialog2;

class CreateGroupCloseTask implements Runnable {
    final BBSCreateGroupActivity activity;
    final ConfirmDialog2 dialog;
    CreateGroupCloseTask(BBSCreateGroupActivity a, ConfirmDialog2 d) {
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
