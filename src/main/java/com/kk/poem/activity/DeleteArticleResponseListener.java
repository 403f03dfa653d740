/*
 * Handles the delete reply. On status 200 it stops any playback, broadcasts the deleted article id
 * locally and closes the screen. Any other status shows a delete-failed toast.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.poem.R;
import com.kk.poem.media.PlayStateListener;
import com.kk.poem.net.netbean.BasicResp;

import com.android.volley.Response;

class DeleteArticleResponseListener implements Response.Listener<BasicResp> {

	private final DeleteArticleClickListener3 owner;

	DeleteArticleResponseListener(DeleteArticleClickListener3 owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(BasicResp response) {
		if (response.getStatus() == 200) {
			if (owner.activity.mediaPlayer != null) {
				// The play-state listener is detached before stopping, so the stop does not report
				// state back into this screen's header.
				owner.activity.mediaPlayer.setPlayStateListener((PlayStateListener) null);
				owner.activity.stopAudio();
			}

			Intent i = new Intent("com.kk.poem.action.broadcast_delete_poem_article");
			i.putExtra("param_poem_article_id", owner.activity.article.getArticleId());
			// The local broadcast is sent before finish, so receivers get the deleted id while
			// this screen is still open.
			LocalBroadcastManager.getInstance(owner.activity).sendBroadcast(i);

			owner.activity.finish();
		} else {
			owner.activity.showToast2(R.string.bbs_delete_fail);
		}
	}
}
