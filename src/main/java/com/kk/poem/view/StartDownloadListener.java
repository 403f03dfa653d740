/*
 * Handles OK on the mobile-data confirmation by broadcasting a download request for the dictionary
 * app through the dialog's context and closing the confirmation; unlike the direct path in
 * downloadKkdict, it shows no start toast.
 */
package com.kk.poem.view;

import android.content.Intent;
import android.view.View;

class StartDownloadListener implements View.OnClickListener {

     final HanziDialog outer;

     final ConfirmDialog dialog;

     StartDownloadListener(HanziDialog dialog, ConfirmDialog dialog2) {
          outer = dialog;
          this.dialog = dialog2;
     }

     @Override
     public void onClick(View v) {
          Intent startDownload = new Intent("com.kk.poem.action_broadcast_download_file");
          startDownload.putExtra("param_download_url",
                  "http://res-update.example/client/dispatch.do?app=kkdict&resource=kkdictapp&channel=androidpage&versionCode=1");
          outer.context.sendBroadcast(startDownload);
          dialog.dismiss();
     }
}
