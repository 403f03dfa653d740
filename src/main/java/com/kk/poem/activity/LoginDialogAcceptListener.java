/*
 * Accept button of the login confirm dialog: it dismisses the dialog, connects sync with the first
 * flag true, then ends the login screen.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.data.poem.SyncHelper;
import com.kk.poem.view.ConfirmDialog;

class LoginDialogAcceptListener implements View.OnClickListener {
    final LoginActivity activity;
    final ConfirmDialog dialog;

    LoginDialogAcceptListener(LoginActivity paramLoginActivity,
            ConfirmDialog paramConfirmDialog) {
        this.activity = paramLoginActivity;
        this.dialog = paramConfirmDialog;
    }

    @Override
    public void onClick(View paramView) {
        this.dialog.dismiss();
        // Only this path passes true as the first flag; the decline and cancel paths both pass
        // false.
        SyncHelper.getInstance(this.activity).connect(true, false);
        this.activity.finishLogin();
    }
}
