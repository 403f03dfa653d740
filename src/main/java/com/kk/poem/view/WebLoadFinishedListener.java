/*
 * When the detail view runs its load check, hides the dialog's spinner, reveals the content and
 * always returns true.
 */
package com.kk.poem.view;

import android.view.View;

class WebLoadFinishedListener implements DetailContentView.OnLoadCheckListener {

     final HanziDialog outer;

     WebLoadFinishedListener(HanziDialog dialog) {
          outer = dialog;
     }

     @Override
     public boolean isLoaded(DetailContentView view) {
          outer.progressBar.setVisibility(View.GONE);
          outer.detailContent.setVisibility(View.VISIBLE);
          return true;
     }
}
