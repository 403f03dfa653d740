/*
 * Runs a wheel scroll step by step: each message advances WheelView's scroller, applies the
 * movement, and reposts itself until the scroller finishes.
 */
package com.kk.poem.view;

import android.os.Handler;
import android.os.Message;

class WheelScrollHandler extends Handler {
    final WheelView wheelView;

    WheelScrollHandler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public void handleMessage(Message msg) {
        wheelView.scroller.computeScrollOffset();
        int currY = wheelView.scroller.getCurrY();
        // delta is the previous position minus the current one, so a step where Y rises by 30
        // scrolls the wheel by -30 pixels.
        int delta = wheelView.scrollPosition - currY;
        wheelView.scrollPosition = currY;
        if (delta != 0) {
            wheelView.scrollByPixels(delta);
        }

        // Stop the scroller once it has reached the final position
        if (Math.abs(currY - wheelView.scroller.getFinalY()) < 1) {
            currY = wheelView.scroller.getFinalY();
            wheelView.scroller.forceFinished(true);
        }
        // The message code picks the completion: 0, as sent after a fling, calls onScrollFinished,
        // and any other code calls onJustifyFinished.
        if (!wheelView.scroller.isFinished()) {
            wheelView.handler.sendEmptyMessage(msg.what);
        } else if (msg.what == 0) {
            wheelView.onScrollFinished();
        } else {
            wheelView.onJustifyFinished();
        }
    }

}
