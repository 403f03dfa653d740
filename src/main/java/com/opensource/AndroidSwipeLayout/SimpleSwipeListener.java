package com.opensource.AndroidSwipeLayout;

/**
 * to be set to SwipeLayout.
 * implements its listener.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener{

	/**
	 * All callbacks are empty, so a subclass overrides only the ones it needs.
	 */
	@Override
	public void onStartClose(SwipeLayout layout) {
	}

	@Override
	public void onStartOpen(SwipeLayout layout) {
	}

	@Override
	public void onClose(SwipeLayout layout) {
	}

	@Override
	public void onUpdate(SwipeLayout layout, int left, int top) {
	}

	@Override
	public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
		// when user's hand released.
	}

	@Override
	public void onOpen(SwipeLayout layout) {
	}

}
