/*
 * Click handler that only dismisses the dialog it was built with, leaving the activity open and
 * unchanged.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog2;

class ResetPasswordDismissClickListener implements View.OnClickListener {
    final ResetPasswordActivity activity;
    final ConfirmDialog2 dialog;

    ResetPasswordDismissClickListener(ResetPasswordActivity act, ConfirmDialog2 dlg) {
        activity = act;
        dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
