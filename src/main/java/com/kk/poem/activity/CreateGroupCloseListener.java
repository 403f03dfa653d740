/*
 * Click handler for a ConfirmDialog2 on the group-creation screen that dismisses the dialog, then
 * finishes the activity unless it is already finishing.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog2;

class CreateGroupCloseListener implements View.OnClickListener {
    final BBSCreateGroupActivity activity;
    final ConfirmDialog2 dialog;

    CreateGroupCloseListener(BBSCreateGroupActivity a, ConfirmDialog2 d) {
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
