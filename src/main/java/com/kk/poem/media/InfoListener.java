/*
 * Receives MediaPlayer info events for AudioPlayer and returns false for each, leaving them
 * unhandled.
 */
package com.kk.poem.media;

import android.media.MediaPlayer;

class InfoListener implements MediaPlayer.OnInfoListener {

    final AudioPlayer player;

    InfoListener(AudioPlayer player){
        this.player = player;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
