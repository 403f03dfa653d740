/*
 * Handles end of playback for AudioPlayer: marks both states COMPLETED and, unless looping, stops
 * progress ticks, reports STATE_COMPLETED, then releases the player.
 */
package com.kk.poem.media;

import android.media.MediaPlayer;

class CompletionListener implements  MediaPlayer.OnCompletionListener {

    final AudioPlayer player;

    CompletionListener(AudioPlayer player){
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Auto release the MediaPlayer after it completes playback
        player.playerState = AudioPlayer.STATE_COMPLETED;
        player.targetState = AudioPlayer.STATE_COMPLETED;

        // Call the callback
        if (!player.looping) {
            player.cancelProgress();
            if (player.listener != null) {
                player.listener.onStateChanged(player.dataSource, AudioPlayer.STATE_COMPLETED, 0, 0, 0);
            }
            // Runs after the COMPLETED event, so the listener still receives it; release then
            // sends STATE_RELEASED and clears the listener.
            player.release(true, true);
        }
    }
}
