/*
 * Guide dialog callback. When guide code 3 is clicked, it sends message 300 to the activity's
 * handler after 200 ms; every other code is ignored.
 */
package com.kk.poem.activity;

import com.kk.poem.view.GuideDialog;

class DetailPlayerStateListener implements GuideDialog.GuideClickListener {
    final DetailActivity activity;

    DetailPlayerStateListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGuideClick(int guideCode) {
        if (guideCode == 3) {
            activity.messageHandler.sendEmptyMessageDelayed(300, 200);
        }

    }
}
