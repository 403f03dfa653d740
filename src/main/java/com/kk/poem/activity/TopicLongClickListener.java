/*
 * Long-pressing shows the activity's copy popup anchored to the view, and returning true consumes
 * the press.
 */
package com.kk.poem.activity;

import android.view.View;

class TopicLongClickListener implements View.OnLongClickListener {

    final BBSTopicDetailActivity activity;

    TopicLongClickListener(BBSTopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.showCopyPopWindow(v);
        return true;
    }
}
