/*
 * On OK, hands the full-package key to the fragment's download flow, which checks the network type
 * again, and then closes this dialog.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog;

class FullPackageDownloadListener implements View.OnClickListener {

    final PoemDetailFragment fragment;
    final ConfirmDialog dialog;
    
    FullPackageDownloadListener(PoemDetailFragment fragment, ConfirmDialog dialog){
        this.fragment = fragment;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        fragment.showDownloadDialog("poem_full", fragment.getActivity());
        dialog.dismiss();
    }
    
}
