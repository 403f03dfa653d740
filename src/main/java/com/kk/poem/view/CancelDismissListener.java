/*
 * Cancel button of the upload-abort confirmation: it only closes the confirm dialog, leaving the
 * upload and the upload dialog running.
 */
package com.kk.poem.view;

import android.view.View;

class CancelDismissListener implements View.OnClickListener {

    final RecordUploadDialog host;
    final ConfirmDialog dialog;

    CancelDismissListener(RecordUploadDialog host, ConfirmDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
