/*
 * Maps audio player state reports onto the upload dialog's playState and play button image.
 * togglePlayback later reads playState to choose between resume, pause and restart.
 */
package com.kk.poem.view;

import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.media.AudioPlayer;

class PlayerStateCallback implements AudioPlayer.PlayerListener {

    final RecordUploadDialog host;

    PlayerStateCallback(RecordUploadDialog host) {
        this.host = host;
    }

    @Override
    public void onStateChanged(String url,
                               int state, int compeleteNum, int totalNum,
                               int resId) {
        // Only states -1, 3, 4, 5 and 7 change anything. Other reports are ignored, so playState
        // keeps its last value.
        switch (state) {
            case -1:
                host.playState = 106;
                Toast.makeText(host.context, R.string.poem_play_fail, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                host.playState = 101;
                host.playButton.setImageResource(R.drawable.record_article_pause_btn_slt);
                break;
            case 4:
                host.playState = 103;
                host.playButton.setImageResource(R.drawable.record_article_play_btn_slt);
                break;
            case 5:
            // States 5 and 7 both reset playState to 99, the initial value, so the next tap
            // releases the player and starts over.
            case 7:
                host.playState = 99;
                host.playButton.setImageResource(R.drawable.record_article_play_btn_slt);
                break;

            default:
                break;
        }
    }

}
