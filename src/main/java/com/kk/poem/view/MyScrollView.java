/*
 * A ScrollView that feeds every touch event to a GestureDetector before normal dispatch and
 * reports taps and mostly horizontal swipes to an OnSwipeListener. A swipe counts when the
 * horizontal travel since touch down reaches a dimension-resource threshold while the vertical
 * travel stays within 50 dp. Each direction is reported at most once per touch.
 */
package com.kk.poem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.kk.poem.R;
import com.kk.poem.util.CommonUtils;

public class MyScrollView extends ScrollView {
	
	
	private final static String TAG = "MyScrollView";
	private Context context;
	
	private OnSwipeListener gestureListener;
	private GestureDetector gestureDetector;  
	
	/**
	 * The largest vertical travel, and the smallest horizontal travel, that still count as a
	 * swipe.
	 */
	private int verticalThreshold;   //垂直阈值
	private int horizontalThreshold; //水平阈值
	
	private boolean leftSwiped;
	private boolean rightSwiped;
	
	
	public MyScrollView(Context context) {
		this(context, null);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		verticalThreshold = (int) CommonUtils.dpToPx(context, 50f); 
		horizontalThreshold = (int) getResources().getDimension(R.dimen.huadong_length);
		gestureDetector = new GestureDetector(context, new SwipeGestureListener());
	}
		
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's return value is ignored, so gesture detection never stops normal scroll
		// handling.
		if (gestureDetector != null) {  
            gestureDetector.onTouchEvent(ev);  
        } 
		return super.dispatchTouchEvent(ev);
	}
	
	private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch may swipe again.
			leftSwiped = false;
			rightSwiped = false;
			return super.onDown(e);
		}

		@Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean result = false;
            if (e1 != null && e2 != null) {
                int verticalDistance = (int) (e2.getY() - e1.getY());
                int verticalDistanceAbs = (int) Math.abs(verticalDistance);
                int horizontalDistance = (int) (e2.getX() - e1.getX());
                int horizontalDistanceAbs = Math.abs(horizontalDistance);

                // Example at 50 dp = 100 px: a travel of 40 px down and 200 px left, with a
                // horizontal threshold at or below 200, takes the else branch and reports a left
                // swipe.
                if (Math.abs(verticalDistanceAbs) > verticalThreshold
                        || Math.abs(horizontalDistanceAbs) < horizontalThreshold) {
                } else {
                	if (horizontalDistance < 0) {
						// The flags are reset on each touch down, so each swipe callback fires at
						// most once per touch.
						if (!leftSwiped && gestureListener != null) {
							leftSwiped = true;
							gestureListener.onSwipeLeft();
						}
					} else {
						if (!rightSwiped && gestureListener != null) {
							rightSwiped = true;
							gestureListener.onSwipeRight();
						}
					}
                }
                result = super.onScroll(e1, e2, distanceX, distanceY);
            }
            return result;
        }
		
		@Override
        public boolean onSingleTapUp(MotionEvent ev) {
            // Taps are reported whether or not a swipe happened.
            if (gestureListener != null) {
            	gestureListener.onTap();
            }
            return super.onSingleTapUp(ev);
        }
		
	}
	

	public void setOnGestureListener(OnSwipeListener onGestureListener) {
		this.gestureListener = onGestureListener;
	}

	public interface OnSwipeListener {
		void onTap();
		void onSwipeLeft();
		void onSwipeRight();
	}
}
