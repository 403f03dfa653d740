/*
 * Click handler that closes the given ConfirmDialog2 and leaves the topic-creation activity as it
 * is.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog2;

class CreateTopicDialogListener implements View.OnClickListener {
    final BBSCreateTopicActivity activity;
    final ConfirmDialog2 dialog;

    CreateTopicDialogListener(BBSCreateTopicActivity a, ConfirmDialog2 d) {
        activity = a;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
