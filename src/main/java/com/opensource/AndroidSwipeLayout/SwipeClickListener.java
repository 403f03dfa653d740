/*
 * Forwards every click on the view it is set on to SwipeLayout.handleClick.
 */
package com.opensource.AndroidSwipeLayout;

import android.view.View;

class SwipeClickListener implements View.OnClickListener {

	final SwipeLayout swipeLayout;

	SwipeClickListener(SwipeLayout swipeLayout) {
		this.swipeLayout = swipeLayout;
	}

	@Override
	public void onClick(View v) {
		swipeLayout.handleClick();
	}
}
