/*
 * Connects the detail screen's seek bar to the player. Progress runs from 0 to 1000 and is scaled
 * by durationMs. While the user drags, only the current-time label follows; the real seekTo
 * happens on release. isSeeking is true for the length of the touch.
 */
package com.kk.poem.activity;

import android.widget.SeekBar;

class DetailSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final DetailActivity activity;
    /**
     * Holds the seek target: the bar's value at touch start, replaced by each user drag. It is
     * read on release.
     */
    int progress;

    DetailSeekBarListener(DetailActivity activity) {
        this.activity = activity;
    }

    // 当值发生改变的时候，会触发这个函数
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes are recorded, so progress updates set by code during playback don't
        // overwrite the target.
        if (fromUser) {
            this.progress = progress;
            if (activity.durationMs > 0) {
                // Float division keeps the fraction. For example, progress 250 with durationMs
                // 200000 gives 0.25 × 200000 = 50000 ms.
                int newTimeMs = (int) (this.progress / 1000f * activity.durationMs);
                String timeStr = activity.formatTime(newTimeMs);
                if (activity.currTimeText != null) {
                    activity.currTimeText.setText(timeStr);
                }
            }
        }
    }

    // 在值变化之前，这个函数会被调用
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.isSeeking = true;
        this.progress = seekBar.getProgress();

    }

    // 在值变化之后，这个函数会被调用
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.isSeeking = false;
        // Seeking happens only on release. A release with no movement uses the progress the bar
        // had when the touch began.
        if (this.progress >= 0 && this.progress <= 1000 && activity.durationMs > 0) {
            int newTimeMs = (int) (this.progress / 1000f * activity.durationMs);
            if (activity.player != null) {
                activity.player.seekTo(newTimeMs);
            }
        }
    }

}
