/*
 * Click listener that keeps the Context it is built with; a click on the attached view triggers no
 * action.
 */
package com.kk.poem.view;

import android.content.Context;
import android.view.View;

public class RecordShareDialogClickListener implements android.view.View.OnClickListener {
    private static final String TAG = "RecordShareDialog";
    private Context context;

    public RecordShareDialogClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
    }
}
