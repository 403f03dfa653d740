/*
 * When run, hides the detail screen's favorite tip text. DetailFavoriteListener posts it 2000 ms
 * after showing the "removed" message.
 */
package com.kk.poem.activity;

import android.view.View;

class DetailFavoriteDelHideTask implements Runnable {
    final DetailFavoriteListener listener;

    DetailFavoriteDelHideTask(DetailFavoriteListener parent) {
        listener = parent;
    }

    @Override
    public void run() {
        listener.activity.readlistTipsText.setVisibility(View.GONE);
    }
}
