/*
 * Passes player state changes to the record list fragment. States 99, 100, 101, 103, 104 and 106
 * sync the playing item, and they update the floating player only when the item's last position
 * equals the fragment's current play position. State 106 first shows a play-failure toast, and
 * states 99, 104 and 106 finish by resetting the play state.
 */
package com.kk.poem.view;

import com.kk.poem.R;
import com.kk.poem.media.MediaItem;
import com.kk.poem.media.PlayStateListener;

class MediaPlayStatusListener implements PlayStateListener {
    final PoemRecordListFragment owner;

    MediaPlayStatusListener(PoemRecordListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPlayStateChanged(int state, int arg1, int arg2, int arg3, MediaItem mediaItem) {

        switch (state) {
            case 106:
                owner.showToast(R.string.poem_play_fail);
                // fall through
            case 99:
            case 100:
            case 101:
            case 103:
            case 104:
                owner.syncPlayingItem(mediaItem, state);
                if (mediaItem.getLastPosition() == owner.playState.position) {
                    owner.updateFloatPlayState(state);
                }
                break;
            default:
                break;
        }

        if (state == 106
                || state == 104
                || state == 99) {
            owner.resetPlayState();
        }
    }
}
