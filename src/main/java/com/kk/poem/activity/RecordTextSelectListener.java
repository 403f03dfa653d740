/*
 * Tapping a span of the recording text opens a character dialog for that text. The dialog is
 * created on first use and reused through the activity's progressView field.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ClickerTextView;
import com.kk.poem.view.HanziDialog;

class RecordTextSelectListener implements ClickerTextView.OnTextClickListener {
    final PoemRecordActivity activity;
    
    RecordTextSelectListener(PoemRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextClick(View v, String text, int start, int end) {
        if (null == activity.progressView) {
            activity.progressView = new HanziDialog(activity);
        }
            
        activity.progressView.show2(text);
    }
}
