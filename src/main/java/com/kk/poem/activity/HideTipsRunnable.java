/*
 * Hides the fragment's tips text when run; showCondition posts it to fire five seconds after a tip
 * appears.
 */
package com.kk.poem.activity;

import android.view.View;

class HideTipsRunnable implements Runnable {
	final PoemCollectionFragment fragment;

	HideTipsRunnable(PoemCollectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.tipsText.setVisibility(View.GONE);
	}
}
