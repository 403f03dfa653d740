/*
 * Starts downloading the package named by text from any Activity. It starts only if no download of
 * that package is running and ensureDownloadSpace passes. The dialog is dismissed in every case.
 */
package com.kk.poem.activity;

import android.app.Activity;
import android.view.View;

import com.kk.poem.download.PoemResourceManager;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.view.ConfirmDialog;

final class PackageDownloadClickListener implements View.OnClickListener {
    final String text;
    final Activity activity;
    final ConfirmDialog dialog;

    PackageDownloadClickListener(String text, Activity activity, ConfirmDialog dialog) {
        this.text = text;
        this.activity = activity;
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
