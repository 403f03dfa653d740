/*
 * Click handler that only dismisses the given ConfirmDialog2; the group detail activity stays
 * open.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog2;

class GroupDetailDialogDismissListener implements View.OnClickListener {
    final BBSGroupDetailActivity activity;
    final ConfirmDialog2 dialog;

    GroupDetailDialogDismissListener(BBSGroupDetailActivity a, ConfirmDialog2 d) {
        activity = a;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
