/*
 * Runnable that hides the article list screen's sort label, removing it from layout with GONE.
 */
package com.kk.poem.activity;

import android.view.View;

class HideLayoutRunnable implements Runnable {

	private final PoemArticleActivity activity;

	HideLayoutRunnable(PoemArticleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.sortTextView.setVisibility(View.GONE);
	}
}
