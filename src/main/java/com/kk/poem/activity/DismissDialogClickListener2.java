/*
 * Click handler whose only action is to dismiss the confirm dialog it was built with.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog;

final class DismissDialogClickListener2 implements View.OnClickListener {
    final ConfirmDialog dialog;

    DismissDialogClickListener2(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
