/*
 * A general click handler that only dismisses the confirm dialog passed to its constructor.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog;

final class DismissDialogClickListener implements View.OnClickListener {
    final ConfirmDialog dialog;

    DismissDialogClickListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
