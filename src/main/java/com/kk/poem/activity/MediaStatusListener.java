/*
 * Mirrors playback state changes into PoemHotFragment's play state and floating play controls.
 */
package com.kk.poem.activity;

import com.kk.poem.R;
import com.kk.poem.media.MediaItem;
import com.kk.poem.media.PlayStateListener;

class MediaStatusListener implements PlayStateListener {
    final PoemHotFragment fragment;

    MediaStatusListener(PoemHotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPlayStateChanged(int state, int i1, int i2, int i3, MediaItem item) {

        switch (state) {
            case 106:
                // No break follows, so state 106 shows the failure toast and then takes the same
                // update path as the states below.
                fragment.showToast(R.string.poem_play_fail);
            case 99:
            case 100:
            case 101:
            case 103:
            case 104:
                fragment.updatePlayState(item, state);
                // The float controls update only when the item's last position matches the
                // fragment's play position.
                if (item.getLastPosition() == fragment.playState.position) {
                    fragment.updateFloatPlay(state);
                }
                break;
        }

        // These three states clear the play state after it was updated; states not listed in the
        // switch change nothing.
        if (state == 106 || state == 104 || state == 99) {
            fragment.clearPlayState();
        }
    }
}
