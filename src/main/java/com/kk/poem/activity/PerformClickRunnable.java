/*
 * Runnable that simulates a tap on the detail screen's add-comment button, running its click
 * handler.
 */
package com.kk.poem.activity;

class PerformClickRunnable implements Runnable {

	private final PoemArticleDetailActivity activity;

	PerformClickRunnable(PoemArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.commentAddButton.performClick();
	}
}
