/*
 * Starts downloading the package named by text from the download screen. It starts only if no
 * download of that package is running and ensureDownloadSpace passes. The dialog is dismissed in
 * every case.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.download.PoemResourceManager;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.view.ConfirmDialog;

class DownloadPackageClickListener implements View.OnClickListener {

    final DownloadActivity activity;
    final String text;
    final ConfirmDialog dialog;

    DownloadPackageClickListener(DownloadActivity activity, String text, ConfirmDialog dialog) {
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The running check keeps a second download of the same package from starting while one is
        // in progress.
        if (!PoemResourceManager.isDownloadRunning(text)) {
            if (CommonUtils.ensureDownloadSpace(activity, text)) {
                PoemResourceManager.startDownload(activity, text, false);
            }
        }
        dialog.dismiss();
    }

}
