/*
 * RecyclerView whose scrolling can be switched off. While off, it claims every touch for itself
 * and turns a long enough leftward swipe into a next-page callback. The flag defaults to false, so
 * setScrollable(true) is needed for normal scrolling.
 */
package com.kk.poem.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.kk.poem.R;

public class ScrollableRecyclerView extends RecyclerView {

    private int downX;
    private boolean scrollable;
    private SlideNextPageListener slideListener;
    private static final String TAG = "ScrollableRecyclerView";

    public ScrollableRecyclerView(Context context) {
        super(context);
    }

    public ScrollableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Not intercepting lets child views receive touches first while scrolling is off.
        if (!scrollable) {
            return false;
        }

        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!scrollable){
            switch (e.getAction()&MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_DOWN:
                    downX =(int) e.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    int upX = (int) e.getX();
                    int upY = (int) e.getY();
                    float huadongLength = getResources().getDimension(R.dimen.huadong_length);
                    // Only x travel counts, and it must go left further than the huadong_length
                    // dimension: down at x 500 and up at x 300 is -200 px, which fires when that
                    // dimension is under 200 px.
                    if (upX - downX < 0 && Math.abs(upX-downX) > huadongLength) {
                        if (slideListener != null) {
                            slideListener.onSlideNextPage();
                        }
                    }
                    break;
            }
            // Claiming the down event keeps the later up event coming here.
            return true;
        }

        return super.onTouchEvent(e);
    }

    public interface SlideNextPageListener{
        void onSlideNextPage();
    }

    public void setOnSlideNextPageListener(SlideNextPageListener listener){
        slideListener = listener;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
