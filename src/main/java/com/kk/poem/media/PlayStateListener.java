/*
 * Receives the controller's playState code together with position, total, percent and the current
 * item.
 */
package com.kk.poem.media;

public interface PlayStateListener {
	public void onPlayStateChanged(int state, int currPos, int total, int percent,
			MediaItem media);
}
