/*
 * Closes the given confirm dialog when the view it is attached to is tapped, with no other effect.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog2;

class DialogDismissClickListener implements View.OnClickListener {
    final BBSViewPoetryActivity activity;
    final ConfirmDialog2 dialog;

    DialogDismissClickListener(BBSViewPoetryActivity activity, ConfirmDialog2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
