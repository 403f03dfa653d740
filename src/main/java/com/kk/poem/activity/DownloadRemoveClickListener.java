/*
 * Resets the package named by text. It queues a dictionary download unless one is already waiting,
 * then sets the stored downloaded size to 0 and clears the unzip flag in DownloadDao. Finally it
 * dismisses the dialog.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.download.PoemResourceManager;
import com.kk.poem.provider.DownloadDao;
import com.kk.poem.view.ConfirmDialog;

class DownloadRemoveClickListener implements View.OnClickListener {

    final DownloadActivity activity;
    final String text;
    final ConfirmDialog dialog;

    DownloadRemoveClickListener(DownloadActivity activity, String text, ConfirmDialog dialog) {
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (!PoemResourceManager.isWaiting(text)) {
            PoemResourceManager.startDictDownload(activity, text);
        }
        // The stored size and unzip flag are reset whether or not a new download was queued.
        DownloadDao.updateDownloadedSize(activity, text, 0);
        DownloadDao.updateUnzipStatus(activity, text, false);
        dialog.dismiss();
    }
}
