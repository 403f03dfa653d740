/*
 * Cancel button of the recording confirm dialog: it only dismisses the dialog and leaves the
 * recording untouched.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog;

class RecordDialogCancelListener implements View.OnClickListener {
    final PoemRecordActivity activity;
    final ConfirmDialog dialog;
    
    RecordDialogCancelListener(PoemRecordActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
