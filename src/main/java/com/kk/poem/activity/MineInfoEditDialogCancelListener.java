/*
 * Cancel button of the birthday date picker: it only dismisses the dialog, leaving the activity's
 * birthday and fields as they were.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.DatePickerDialog;

class MineInfoEditDialogCancelListener implements View.OnClickListener {
    final MineInfoEditActivity activity;
    final DatePickerDialog dialog;

    MineInfoEditDialogCancelListener(MineInfoEditActivity paramMineInfoEditActivity,
            DatePickerDialog paramDatePickerDialog) {
        this.activity = paramMineInfoEditActivity;
        this.dialog = paramDatePickerDialog;
    }

    @Override
    public void onClick(View paramView) {
        this.dialog.dismiss();
    }
}
