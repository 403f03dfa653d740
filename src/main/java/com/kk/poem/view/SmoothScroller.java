/*
 * LinearSmoothScroller that moves at a fixed 50 ms per inch and takes its direction from the
 * owning layout manager.
 */
package com.kk.poem.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

class SmoothScroller extends LinearSmoothScroller {

    final SmoothScrollLinearLayoutManager owner;

    SmoothScroller(SmoothScrollLinearLayoutManager owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Returns milliseconds per pixel as 50 / dpi; at 480 dpi each pixel takes about 0.104 ms,
        // so 1000 px take about 104 ms.
        return 50f / displayMetrics.densityDpi;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // Delegates so the direction follows the manager's orientation and layout direction.
        return owner.computeScrollVectorForPosition(targetPosition);
    }
}
