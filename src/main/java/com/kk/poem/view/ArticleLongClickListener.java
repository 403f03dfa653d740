/*
 * Long-press handler for the record list. It acts only in local mode: it stops playback if the
 * pressed article's audio is the player's current item, then asks the user to confirm deletion.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.media.MediaItem;
import com.kk.poem.net.netbean.PoemArticle;

class ArticleLongClickListener implements AdapterView.OnItemLongClickListener {

    final PoemRecordListFragment host;

    ArticleLongClickListener(PoemRecordListFragment host) {
        this.host = host;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        PoemArticle article = (PoemArticle) parent.getItemAtPosition(position);
        if (host.isLocal && article != null) {
            if (host.mediaPlayer != null && (host.mediaPlayer.isLoading() || host.mediaPlayer.isPlayerActive())) {
                MediaItem currentItem = host.mediaPlayer.getCurrentItem();
                if (currentItem != null && article.getAudio().equals(currentItem.getUrl())) {
                    host.stopPlayer();
                }
            }

            if (article.isLocalRecord()) {
                // Local records are deleted by list position, so the header count is subtracted.
                // With one header, the item at position 3 becomes index 2.
                host.showDeleteConfirm(article, position - host.listView.getHeaderViewsCount());
            } else {
                host.showDeleteConfirmById(article.getArticleId());
            }
        }
        // Returns true even when nothing was done, so every long press is consumed.
        return true;
    }

}
