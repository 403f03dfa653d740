/*
 * Decline button of the login confirm dialog: it dismisses the dialog, connects sync with both
 * flags false, then ends the login screen.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.data.poem.SyncHelper;
import com.kk.poem.view.ConfirmDialog;

class LoginDialogDeclineListener implements View.OnClickListener {
    final LoginActivity activity;
    final ConfirmDialog dialog;

    LoginDialogDeclineListener(LoginActivity paramLoginActivity,
            ConfirmDialog paramConfirmDialog) {
        this.activity = paramLoginActivity;
        this.dialog = paramConfirmDialog;
    }

    @Override
    public void onClick(View paramView) {
        this.dialog.dismiss();
        // This is the same call as on cancel, so declining and cancelling the dialog end in the
        // same state.
        SyncHelper.getInstance(this.activity).connect(false, false);
        this.activity.finishLogin();
    }
}
