/*
 * Cancel button of the clear-history dialog: it only dismisses the dialog, leaving the history as
 * it is.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog;

class SearchDialogCancelListener implements View.OnClickListener {
    final PoemSearchActivity activity;
    final ConfirmDialog dialog;
    
    SearchDialogCancelListener(PoemSearchActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
