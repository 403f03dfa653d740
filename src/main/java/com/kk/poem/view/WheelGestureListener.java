/*
 * Turns touch gestures into wheel movement by writing directly into WheelView's scroller and
 * scroll fields.
 */
package com.kk.poem.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that drives the scrolling of a wheel view.
 */
class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {

    final WheelView wheelView;

    WheelGestureListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A touch during a scroll stops it and consumes the down event; otherwise the event is not
        // consumed.
        if (wheelView.isScrolling) {
            wheelView.scroller.forceFinished(true);
            wheelView.stopScrolling();
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        wheelView.startScrolling();
        wheelView.scrollByPixels((int) -distanceY);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        wheelView.scrollPosition = wheelView.currentItem * wheelView.getItemHeight() + wheelView.scrollOffset;
        // A cyclic wheel gets effectively unbounded limits. A finite one runs from 0 to item count
        // times item height, so 10 items of 40 px allow 0 to 400.
        int maxY = (wheelView.isCyclic ? 0x7FFFFFFF : wheelView.adapter.getItemsCount() * wheelView.getItemHeight());
        int minY = (wheelView.isCyclic ? -maxY : 0);
        // The fling uses half the finger velocity, inverted. Message 0 starts the handler loop
        // that ends in onScrollFinished.
        wheelView.scroller.fling(0, wheelView.scrollPosition, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
        wheelView.setNextMessage(0);
        return true;
    }
}
