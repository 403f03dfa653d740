/*
 * Hides the activity's focus hint text view when run; it holds no state besides the activity.
 */
package com.kk.poem.activity;

import android.view.View;

class HideViewRunnable implements Runnable {
    final BBSTopicDetailActivity activity;

    HideViewRunnable(BBSTopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.focusText.setVisibility(View.GONE);
    }
}
