/*
 * ViewPager that can be locked against paging by swipe. While locked with a listener set, it
 * swallows touches and reports a long leftward swipe as a request for the next page. Locked is the
 * default. Without a listener, a locked pager still passes touches to ViewPager's own handling,
 * but never intercepts them from its children.
 */
package com.kk.poem.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.kk.poem.R;

public class ScrollableViewPager extends ViewPager {


    private boolean scrollable;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!scrollable)
            return false;

        return super.onInterceptTouchEvent(e);
    }

    private int downX;
    private int downY;

    private SlideNextPageListener slideListener;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The listener check decides the locked behaviour: with no listener, events fall through
        // to super.onTouchEvent.
        if (!scrollable && slideListener != null){
            switch (e.getAction()&MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_DOWN:
                    downX = (int) e.getX();
                    downY = (int) e.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    int upX = (int) e.getX();
                    int upY = (int) e.getY();
                    float huadongLength = getResources().getDimension(R.dimen.huadong_length);
                    // Fires only for a leftward swipe whose x travel exceeds the huadong_length
                    // dimension in pixels; vertical travel is ignored.
                    if (upX - downX < 0 && Math.abs(upX-downX) > huadongLength) {
                        if (slideListener != null) {
                            slideListener.onSlideNextPage();
                        }
                    }
                    break;
            }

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
