/*
 * Requests a file download by broadcast. It sends an intent with the action
 * com.kk.poem.action_broadcast_download_file and the target address in the param_download_url
 * extra, through the outer listener's activity, then dismisses the dialog. The download itself is
 * left to whichever receiver handles that action.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.view.View;

import com.kk.poem.view.ConfirmDialog;

class DownloadBroadcastClickListener implements View.OnClickListener {

    final DownloadActivity.KkDictClickListener listener;
    final ConfirmDialog dialog;

    DownloadBroadcastClickListener(DownloadActivity.KkDictClickListener parent, ConfirmDialog dialog) {
        listener = parent;
        this.dialog = dialog;

    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent("com.kk.poem.action_broadcast_download_file");
        String downloadUrl = "http://upgrade.example/client/dispatch.do?app=kkdict&resource=kkdictapp&channel=androidpage&versionCode=1";
        intent.putExtra("param_download_url", downloadUrl);
        listener.activity.sendBroadcast(intent);
        dialog.dismiss();
    }
}
