/*
 * Turns MediaPlayer errors into STATE_ERROR for AudioPlayer, setting both state fields and
 * forwarding the extra code only when it is IO, malformed or unsupported, otherwise 0.
 */
package com.kk.poem.media;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener {

    final AudioPlayer player;

    ErrorListener(AudioPlayer player){
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        player.playerState = AudioPlayer.STATE_ERROR;
        player.targetState = AudioPlayer.STATE_ERROR;

        // only IO, malformed and unsupported errors are passed on as error codes
        int errorCode = 0;

        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                errorCode = extra;
        }

        // Call the callback
        if (player.listener != null) {
            player.listener.onStateChanged(player.dataSource,
                    AudioPlayer.STATE_ERROR, 0, 0, errorCode);
        }

        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
