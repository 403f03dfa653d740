/*
 * Confirm button handler that dismisses the dialog, then finishes the login. It passes true as the
 * first sync flag, where the skip and cancel handlers pass false.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.data.poem.SyncHelper;
import com.kk.poem.view.ConfirmDialog;

class SetPasswordConfirmClickListener implements View.OnClickListener {
    final SetPasswordActivity activity;
    final ConfirmDialog dialog;

    SetPasswordConfirmClickListener(SetPasswordActivity act, ConfirmDialog dlg) {
        activity = act;
        dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The connect call is made before finishLogin, so the sync starts while the activity is
        // still alive.
        SyncHelper.getInstance(activity).connect(true, false);
        activity.finishLogin();
    }
}
