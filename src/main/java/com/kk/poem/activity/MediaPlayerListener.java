/*
 * Mirrors the player state in the detail header's play button and progress spinner. Events for any
 * item other than this article's audio are ignored.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.R;
import com.kk.poem.media.MediaItem;
import com.kk.poem.media.PlayStateListener;

class MediaPlayerListener implements PlayStateListener {

	private final PoemArticleDetailActivity activity;

	MediaPlayerListener(PoemArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPlayStateChanged(int cmd, int position, int duration, int percent, MediaItem item) {
		if (!item.getUrl().equals(activity.article.getAudio())) {
			return;
		}
		// Each event first resets to the button shown and the spinner hidden; only state 100 then
		// swaps them.
		activity.headerHolder.playButton.setVisibility(View.VISIBLE);
		activity.headerHolder.playProgress.setVisibility(View.GONE);

		// cmd is the player's state code
		if (cmd == 99) {
			// States 99, 103 and 104 show the play icon, and 101 shows the pause icon. A code not
			// listed keeps the current icon.
			activity.headerHolder.playButton.setImageResource(R.drawable.record_article_list_play_slt);
		} else if (cmd == 104) {
			activity.headerHolder.playButton.setImageResource(R.drawable.record_article_list_play_slt);
		} else if (cmd == 101) {
			activity.headerHolder.playButton.setImageResource(R.drawable.record_article_list_pause_slt);
		} else if (cmd == 103) {
			activity.headerHolder.playButton.setImageResource(R.drawable.record_article_list_play_slt);
		} else if (cmd == 100) {
			// State 100 shows the spinner in place of the button.
			activity.headerHolder.playButton.setVisibility(View.GONE);
			activity.headerHolder.playProgress.setVisibility(View.VISIBLE);
		} else if (cmd == 106) {
			// State 106 shows a play-failure toast before restoring the play icon.
			activity.showToast2(R.string.poem_play_fail);
			activity.headerHolder.playButton.setImageResource(R.drawable.record_article_list_play_slt);
		}
	}
}
