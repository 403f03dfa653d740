/*
 * Skip button handler that dismisses the dialog and starts a sync connection with both flags
 * false, as the cancel listener does. It then finishes the login.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.data.poem.SyncHelper;
import com.kk.poem.view.ConfirmDialog;

class SetPasswordSkipClickListener implements View.OnClickListener {
    final SetPasswordActivity activity;
    final ConfirmDialog dialog;

    SetPasswordSkipClickListener(SetPasswordActivity act, ConfirmDialog dlg) {
        activity = act;
        dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The dialog is dismissed before the activity finishes, so it is gone before the activity
        // closes.
        SyncHelper.getInstance(activity).connect(false, false);
        activity.finishLogin();
    }
}
