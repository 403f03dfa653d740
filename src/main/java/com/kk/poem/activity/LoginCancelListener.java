/*
 * Handles a cancelled login dialog, for example by back press, the same way as declining it: sync
 * connects with both flags false and the login screen is finished.
 */
package com.kk.poem.activity;

import android.content.DialogInterface;

import com.kk.poem.data.poem.SyncHelper;

class LoginCancelListener implements DialogInterface.OnCancelListener {
    final LoginActivity activity;

    LoginCancelListener(LoginActivity paramLoginActivity) {
        this.activity = paramLoginActivity;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        SyncHelper.getInstance(this.activity).connect(false, false);
        this.activity.finishLogin();
    }
}
