/*
 * Dialog button that starts a download for the given path unless one is already running for it,
 * and only when the download space check passes. The dialog is dismissed in every case, including
 * when the download is skipped.
 */
package com.kk.poem.activity;

import android.app.Activity;
import android.view.View;

import com.kk.poem.download.PoemResourceManager;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.view.ConfirmDialog;

final class OfflineToggleClickListener implements View.OnClickListener {
    final String fontPath;
    final Activity activity;
    final ConfirmDialog dialog;

    OfflineToggleClickListener(String fontPath, Activity activity, ConfirmDialog dialog) {
        this.fontPath = fontPath;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!PoemResourceManager.isDownloadRunning(fontPath)) {
            if (CommonUtils.ensureDownloadSpace(activity, fontPath)) {
                PoemResourceManager.startDownload(activity, fontPath, false);
            }
        }
        dialog.dismiss();
    }
}
