/*
 * Starts downloading the "poem_yiwen" package through DownloadActivity, shows a short
 * "downloading" toast, and closes the dialog. The toast is shown right after the download request,
 * without waiting for any result.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.view.ConfirmDialog;

class DetailYiwenDownloadClickListener implements View.OnClickListener {

    final DetailActivity activity;
    final ConfirmDialog dialog;

    DetailYiwenDownloadClickListener(DetailActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String packageType = "poem_yiwen";
        DownloadActivity.startDownloadInActivity(packageType, activity);
        Toast.makeText(activity, R.string.setting_download_downloading_text, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

}
