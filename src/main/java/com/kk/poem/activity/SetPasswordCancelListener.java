/*
 * Runs when the dialog is cancelled, for example by Back or an outside tap. It starts a sync
 * connection with both flags false and finishes the login, the same as the skip button.
 */
package com.kk.poem.activity;

import android.content.DialogInterface;

import com.kk.poem.data.poem.SyncHelper;

class SetPasswordCancelListener implements DialogInterface.OnCancelListener {
    final SetPasswordActivity activity;

    SetPasswordCancelListener(SetPasswordActivity act) {
        activity = act;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SyncHelper.getInstance(activity).connect(false, false);
        activity.finishLogin();
    }
}
