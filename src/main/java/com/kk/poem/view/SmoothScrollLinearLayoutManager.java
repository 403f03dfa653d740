/*
 * Linear RecyclerView layout manager whose smoothScrollToPosition uses SmoothScroller, which has a
 * fixed speed in place of the default one.
 */
package com.kk.poem.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = "SmoothScrollLinearLayoutManager";
    private static final float MILLISECONDS_PER_INCH = 50f;

    public SmoothScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        // A new scroller is made on every call and asks this manager for the scroll direction.
        LinearSmoothScroller linearSmoothScroller = new SmoothScroller(this, recyclerView.getContext());

        linearSmoothScroller.setTargetPosition(position);
        // Starting a new smooth scroll replaces any smooth scroll still running on this layout
        // manager.
        startSmoothScroll(linearSmoothScroller);

    }

}
