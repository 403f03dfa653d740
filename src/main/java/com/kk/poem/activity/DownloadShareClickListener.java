/*
 * A click handler that only dismisses its confirm dialog; the outer listener passed in is stored
 * but never used here.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog;

class DownloadShareClickListener implements View.OnClickListener {

    final DownloadActivity.KkDictClickListener listener;
    final ConfirmDialog dialog;

    DownloadShareClickListener(DownloadActivity.KkDictClickListener parent, ConfirmDialog dialog) {
        listener = parent;
        this.dialog = dialog;

    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
