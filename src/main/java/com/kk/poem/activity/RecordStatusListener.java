/*
 * Maps recorder status codes onto the record button image and the handler's message 1001. Only
 * status 2 schedules that message, one second ahead; statuses 1, 3 and 4 remove it.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.media.Mp3Recorder;
import com.kk.poem.util.Logger3;

class RecordStatusListener implements Mp3Recorder.RecordCallback {
    final PoemRecordActivity activity;
    
    RecordStatusListener(PoemRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatus(int status) {
        switch (status) {
        case 1:
            activity.handler.removeMessages(1001);
            activity.stateButton.setImageResource(R.drawable.record_article_start_btn_slt);
            break;

        case 2:
            activity.stateButton.setImageResource(R.drawable.record_article_pause_btn_slt);
            activity.handler.sendEmptyMessageDelayed(1001, 1000L);
            break;

        case 3:
            activity.stateButton.setImageResource(R.drawable.record_article_resume_btn_slt);
            activity.handler.removeMessages(1001);
            break;
            
        case 4:
            activity.handler.removeMessages(1001);
            activity.stateButton.setImageResource(R.drawable.record_article_start_btn_slt);
            // Status 4 also tells the user, then stops the recorder and discards the record.
            Toast.makeText(activity, R.string.record_error, Toast.LENGTH_SHORT).show();
            activity.stopRecorder();
            activity.discardRecord();
            break;
            
        default:
            // Unknown statuses are only logged; the button and handler stay as they were.
            Logger3.log("onRecordStatusChanged error: status=" + status);
            break;
        }
    }
}
