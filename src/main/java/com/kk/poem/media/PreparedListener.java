package com.kk.poem.media;

import android.media.MediaPlayer;

/**
 * Finishes the preparation that prepare() started.
 */
class PreparedListener implements MediaPlayer.OnPreparedListener {

    final AudioPlayer player;

    PreparedListener(AudioPlayer player){
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        player.playerState = AudioPlayer.STATE_PREPARED;
        // Call the callback
        if (player.listener != null) {
            player.listener.onStateChanged(player.dataSource,
                    AudioPlayer.STATE_PREPARED, 0, 0, 0);
        }

        // seek to the specific time if it is set
        int seekTime = player.seekPosition;
        // A remembered position of 0 is treated as no seek, since playback starts there anyway.
        if (seekTime != 0) {
            player.seekTo(seekTime);
        }

        // if target playerState is PLAY, then start playing
        if (player.targetState == AudioPlayer.STATE_STARTED) {
            player.start();
        }
    }
}
