/*
 * Dialog button handler that dismisses the dialog, opens PhoneRegisterActivity and finishes the
 * reset screen.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.view.View;

import com.kk.poem.view.ConfirmDialog2;

class ResetPasswordRegisterClickListener implements View.OnClickListener {
    final ResetPasswordActivity activity;
    final ConfirmDialog2 dialog;

    ResetPasswordRegisterClickListener(ResetPasswordActivity act, ConfirmDialog2 dlg) {
        activity = act;
        dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, PhoneRegisterActivity.class);
        // If PhoneRegisterActivity is already in the task, activities above it are cleared and
        // that instance is reused, so no second copy is stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
