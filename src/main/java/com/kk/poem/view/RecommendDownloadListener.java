/*
 * Handles OK on the download recommendation: it starts the network-dependent download flow in
 * HanziDialog, then closes the recommendation dialog.
 */
package com.kk.poem.view;

import android.view.View;

class RecommendDownloadListener implements View.OnClickListener {
     final HanziDialog outer;
     final ConfirmDialog dialog;

     RecommendDownloadListener(HanziDialog dialog, ConfirmDialog dialog2) {
          outer = dialog;
          this.dialog = dialog2;
     }

     @Override
     public void onClick(View v) {
          outer.downloadKkdict();
          dialog.dismiss();
     }
}
