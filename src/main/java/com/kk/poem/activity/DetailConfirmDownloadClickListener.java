/*
 * Confirm button of the voice-download prompt. It enables voice, starts the activity's download
 * and closes the dialog.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.download.VoiceManager;
import com.kk.poem.view.ConfirmDialog;

class DetailConfirmDownloadClickListener implements View.OnClickListener {

    final DetailActivity activity;
    final ConfirmDialog dialog;

    DetailConfirmDownloadClickListener(DetailActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Voice is enabled before startDownload runs, so the download starts with the flag already
        // on.
        VoiceManager.setVoiceEnabled(true);
        activity.startDownload();
        dialog.dismiss();
    }

}
