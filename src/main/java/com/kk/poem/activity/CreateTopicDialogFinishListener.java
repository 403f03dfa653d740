/*
 * Click handler that dismisses the given ConfirmDialog2, then finishes the topic-creation activity
 * unless it is already finishing.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog2;

class CreateTopicDialogFinishListener implements View.OnClickListener {
    final BBSCreateTopicActivity activity;
    final ConfirmDialog2 dialog;

    CreateTopicDialogFinishListener(BBSCreateTopicActivity a, ConfirmDialog2 d) {
        activity = a;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (!activity.isFinishing())
        activity.finish();
    }
}
