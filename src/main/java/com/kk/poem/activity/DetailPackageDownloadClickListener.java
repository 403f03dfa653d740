/*
 * Confirm button for downloading the resource package named by text. If ensureDownloadSpace
 * passes, it starts the download through PoemResourceManager and shows a "started" toast. The
 * dialog is dismissed in every case.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.download.PoemResourceManager;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.view.ConfirmDialog;

class DetailPackageDownloadClickListener implements View.OnClickListener {
    final DetailActivity activity;
    final ConfirmDialog dialog;
    final String text;

    DetailPackageDownloadClickListener(DetailActivity activity, String text, ConfirmDialog dialog) {
        this.activity = activity;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // When the space check fails, no download starts and no toast is shown.
        if (CommonUtils.ensureDownloadSpace(activity, text)) {
            PoemResourceManager.startDownload(activity, text, false);
            Toast.makeText(activity, R.string.package_download_start, Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }

}
