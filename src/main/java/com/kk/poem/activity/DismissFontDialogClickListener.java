/*
 * Click handler for the font confirm dialog; although it holds the activity, a click only
 * dismisses the dialog it was given.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog;

class DismissFontDialogClickListener implements View.OnClickListener {
    final FontSettingActivity activity;
    final ConfirmDialog dialog;

    DismissFontDialogClickListener(FontSettingActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
