/*
 * Receives MediaPlayer buffering updates for an AudioPlayer and ignores them, so no buffered
 * percentage is kept.
 */
package com.kk.poem.media;

import android.media.MediaPlayer;

class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

    final AudioPlayer player;

    BufferingUpdateListener(AudioPlayer player){
        this.player = player;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }
}
