/*
 * Negative-button handler for the re-edit dialog: it only dismisses the dialog it was built with,
 * and the stored fragment is not used.
 */
package com.kk.poem.view;

import android.view.View;

class EditDialogDismissListener implements View.OnClickListener {

    final MineGroupListFragment fragment;
    final ConfirmDialog2 dialog;

    EditDialogDismissListener(MineGroupListFragment fragment, ConfirmDialog2 dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
