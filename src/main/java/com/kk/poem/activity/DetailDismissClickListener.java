/*
 * A click handler that only dismisses the confirm dialog it was built with.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog;

class DetailDismissClickListener implements View.OnClickListener {

    final DetailActivity activity;
    final ConfirmDialog dialog;

    DetailDismissClickListener(DetailActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
