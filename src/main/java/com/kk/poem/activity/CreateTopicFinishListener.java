/*
 * Click handler that finishes the topic-creation activity directly, with no dialog to dismiss and
 * no isFinishing check.
 */
package com.kk.poem.activity;

import android.view.View;

class CreateTopicFinishListener implements View.OnClickListener {
    final BBSCreateTopicActivity activity;
    CreateTopicFinishListener(BBSCreateTopicActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
