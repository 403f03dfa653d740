/*
 * Click handler that only dismisses the given ConfirmDialog2; the group-creation activity stays
 * open.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog2;

class CreateGroupDialogCloseListener implements View.OnClickListener {
    final BBSCreateGroupActivity activity;
    final ConfirmDialog2 dialog;

    CreateGroupDialogCloseListener(BBSCreateGroupActivity a, ConfirmDialog2 d) {
        activity = a;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
