/*
 * Handles the confirm button of a font dialog. Unless the font is already waiting, it starts a
 * dictionary download for that font name. It then resets the font's stored downloaded size to zero
 * and its unzip flag to false, and closes the dialog.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.download.PoemResourceManager;
import com.kk.poem.provider.DownloadDao;
import com.kk.poem.view.ConfirmDialog;

class DeleteFontClickListener implements View.OnClickListener {
    final FontSettingActivity activity;
    final String fontName;
    final ConfirmDialog dialog;

    DeleteFontClickListener(FontSettingActivity activity, String fontName, ConfirmDialog dialog) {
        this.activity = activity;
        this.fontName = fontName;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!PoemResourceManager.isWaiting(fontName)) {
            PoemResourceManager.startDictDownload(activity, fontName);
        }
        // The reset runs whether or not a download was just started, so the stored progress always
        // restarts from zero.
        DownloadDao.updateDownloadedSize(activity, fontName, 0);
        DownloadDao.updateUnzipStatus(activity, fontName, false);
        dialog.dismiss();
    }
}
