/*
 * Closes the confirm dialog it was built with when tapped; the stored activity is not used by the
 * click.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog2;

class DialogClickListener implements View.OnClickListener {
    final ConfirmDialog2 dialog;
    final BBSTopicDetailActivity activity;

    DialogClickListener(BBSTopicDetailActivity activity, ConfirmDialog2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
