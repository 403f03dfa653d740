/*
 * OK button of the upload-abort confirmation: it cancels the running upload, tells the user the
 * record stays saved locally, and closes both the confirmation and the upload dialog.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.R;

class ConfirmSaveListener implements View.OnClickListener {

    final RecordUploadDialog host;
    final ConfirmDialog dialog;

    ConfirmSaveListener(RecordUploadDialog host, ConfirmDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        host.stopUpload();
        host.showToastResId(R.string.record_saved_local_text);
        dialog.dismiss();
        host.dismiss();
    }

}
