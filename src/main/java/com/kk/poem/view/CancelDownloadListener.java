/*
 * Closes the mobile-data download confirmation without starting the download, so nothing is
 * broadcast and no file is fetched.
 */
package com.kk.poem.view;

import android.view.View;

class CancelDownloadListener implements View.OnClickListener {

     final HanziDialog outer;

     final ConfirmDialog dialog;

     CancelDownloadListener(HanziDialog dialog, ConfirmDialog dialog2) {
          outer = dialog;
          this.dialog = dialog2;
     }

     @Override
     public void onClick(View v) {
          dialog.dismiss();
     }

}
