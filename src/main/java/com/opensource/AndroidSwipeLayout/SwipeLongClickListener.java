/*
 * Forwards long clicks to SwipeLayout.handleLongClick and returns true, which consumes the event
 * so Android delivers no click after it.
 */
package com.opensource.AndroidSwipeLayout;

import android.view.View;

class SwipeLongClickListener implements View.OnLongClickListener {

	final SwipeLayout swipeLayout;

	SwipeLongClickListener(SwipeLayout swipeLayout) {
		this.swipeLayout = swipeLayout;
	}

	@Override
	public boolean onLongClick(View v) {
		swipeLayout.handleLongClick();
		return true;
	}
}
