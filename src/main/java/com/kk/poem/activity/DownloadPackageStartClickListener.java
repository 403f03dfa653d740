/*
 * Starts downloading the package named by text and marks it on the download screen. It starts only
 * if no download of that package is running and the space check passes. The dialog is dismissed in
 * every case.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.download.PoemResourceManager;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.view.ConfirmDialog;

class DownloadPackageStartClickListener implements View.OnClickListener {

    final DownloadActivity activity;
    final String text;
    final ConfirmDialog dialog;

    DownloadPackageStartClickListener(DownloadActivity activity, String text, ConfirmDialog dialog) {
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (!PoemResourceManager.isDownloadRunning(text)) {
            if (CommonUtils.ensureDownloadSpace(activity, text)) {
                PoemResourceManager.startDownload(activity, text, false);
                // The state is set to 2 only after startDownload is called, so a skipped start
                // leaves the package's shown state unchanged.
                activity.updatePackageState(text, 2);
            }
        }
        dialog.dismiss();

    }
}
