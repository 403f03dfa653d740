/*
 * A click handler on the download screen that only dismisses its confirm dialog.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog;

class DownloadCancelClickListener implements View.OnClickListener {

    final DownloadActivity activity;
    final ConfirmDialog dialog;

    DownloadCancelClickListener(DownloadActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
