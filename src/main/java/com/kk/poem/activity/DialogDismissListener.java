/*
 * Closes the confirm dialog it was built with when the attached button is clicked, with no other
 * effect.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog;

class DialogDismissListener implements View.OnClickListener {
    final PoemDetailFragment fragment;
    final ConfirmDialog dialog;
    DialogDismissListener (PoemDetailFragment fragment, ConfirmDialog dialog){
        this.fragment = fragment;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
    
}
