/*
 * Confirm button of the recording dialog. It stops the recorder, discards the record, posts
 * message 1002 to the activity's handler, then closes the dialog.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog;

class RecordDialogConfirmListener implements View.OnClickListener {
    final PoemRecordActivity activity;
    final ConfirmDialog dialog;
    
    RecordDialogConfirmListener(PoemRecordActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.stopRecorder();
        activity.discardRecord();
        
        activity.handler.sendEmptyMessage(1002);
        dialog.dismiss();
    }
}
