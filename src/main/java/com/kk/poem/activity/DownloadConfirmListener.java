/*
 * Handles the OK button of the mobile-data download prompt by starting the resource download for
 * the key, unless that download is already running or the space check fails.
 */
package com.kk.poem.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.download.PoemResourceManager;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.view.ConfirmDialog;

class DownloadConfirmListener implements View.OnClickListener {

    final PoemDetailFragment fragment;
    final Activity activity;
    final String key;
    final ConfirmDialog dialog;
    
    DownloadConfirmListener(PoemDetailFragment fragment, String key, Activity activity, ConfirmDialog b){
        this.fragment = fragment;
        this.activity = activity;
        this.key = key;
        dialog = b;
    }
    
    @Override
    public void onClick(View v) {
        if (!PoemResourceManager.isDownloadRunning(key)) {
            if (CommonUtils.ensureDownloadSpace(activity, key)) {
                Toast.makeText(fragment.getActivity(), R.string.setting_download_download_start_text,
                        Toast.LENGTH_SHORT).show();
                PoemResourceManager.startDownload(activity, key, false);
            }
        }
        // Dismissal happens in every case, so the dialog closes even when no download is started.
        dialog.dismiss();
    }
    
}
