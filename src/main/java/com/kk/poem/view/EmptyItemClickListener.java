/*
 * Click listener that the downloaded-audio adapter sets on every swipe row; its onClick body does
 * nothing.
 */
package com.kk.poem.view;

import android.view.View;

class EmptyItemClickListener implements View.OnClickListener {
    final DownloadedAudioFragment.AudioAdapter adapter;

    EmptyItemClickListener(DownloadedAudioFragment.AudioAdapter audioAdapter) {
        super();
        adapter = audioAdapter;
    }

    @Override
    public void onClick(View v) {
        // 空白地方点击
    }
}
