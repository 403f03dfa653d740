/*
 * Cancel button of the voice-download prompt. It switches voice off through VoiceManager and
 * closes the dialog without starting any download.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.download.VoiceManager;
import com.kk.poem.view.ConfirmDialog;

class DetailCancelDownloadClickListener implements View.OnClickListener {

    final DetailActivity activity;
    final ConfirmDialog dialog;

    DetailCancelDownloadClickListener(DetailActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        VoiceManager.setVoiceEnabled(false);
        dialog.dismiss();
    }

}
