/*
 * Mirrors player state changes onto the record list. Events whose media id differs from the
 * activity's poem id are ignored.
 */
package com.kk.poem.activity;

import com.kk.poem.R;
import com.kk.poem.media.MediaItem;
import com.kk.poem.media.PlayStateListener;

class RecordArticlePlayerListener implements PlayStateListener {
    
    final PoemRecordArticleListActivity activity;
    
    RecordArticlePlayerListener(PoemRecordArticleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayStateChanged(int type, int resID, int param2, int param3, final MediaItem item) {
        if (activity.poemId != item.getId()) {
            // 不是我播放
            return;
        }
        
        switch (type) {
        // Code 106 shows a failure toast, then falls through to the shared row handling.
        case 106:
            activity.showToast2(R.string.poem_play_fail);
            // fall through
        case 99:
        case 100:
        case 101:
        case 103:
        case 104:
            activity.refreshPlayingItem(item, type);
            // The floating play button follows the event only when the item's last position equals
            // the tracked playing row.
            if (item.getLastPosition() == activity.playState.position) {
                activity.updateFloatPlayButton(type);
            }
            break;
            
        default:
            break;
        }
        
        // These codes also clear the play state. This runs after the row refresh and the button
        // check, which still read the old playState.
        if (type == 106 
                || type == 104
                || type == 99) {
            activity.resetPlayState();
        }
    }
}
