/*
 * ViewDragHelper callback that lets a SwipeLayout drag its surface view and bottom views.
 * tryCaptureView accepts those children and records whether the layout was closed at that moment.
 * The clamp methods keep each view within dragDistance of the padding edge for the current
 * direction and bottom view mode. onViewPositionChanged moves the other view to match and reports
 * the move to the layout, and onViewReleased hands the release to the layout and its listeners.
 */
package com.opensource.AndroidSwipeLayout;

import android.graphics.Rect;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;

import com.opensource.AndroidSwipeLayout.SwipeLayout.BottomViewMode;
import com.opensource.AndroidSwipeLayout.SwipeLayout.OpenStatus;
import com.opensource.AndroidSwipeLayout.SwipeLayout.SwipeDirection;
import com.opensource.AndroidSwipeLayout.SwipeLayout.SwipeListener;

class SwipeDragCallback extends ViewDragHelper.Callback {
	/**
	 * Set on each successful capture and passed to processHandRelease on release; true until the
	 * first capture.
	 */
	boolean wasClosedOnCapture = true;
	final SwipeLayout swipeLayout;

	SwipeDragCallback(SwipeLayout swipeLayout) {
		this.swipeLayout = swipeLayout;
	}

	@Override
	public boolean tryCaptureView(View child, int pointerId) {
		boolean result = child == swipeLayout.getSurfaceView() || swipeLayout.getBottomViews().contains(child);
		if (result) {
			wasClosedOnCapture = swipeLayout.getOpenStatus() == OpenStatus.Close;
		}
		return result;
	}

	@Override
	public int clampViewPositionHorizontal(View child, int left, int dx) {
		if (child == swipeLayout.getSurfaceView()) {
			// The surface may move from paddingLeft to paddingLeft + dragDistance under Left, and
			// from paddingLeft - dragDistance to paddingLeft under Right; Top and Bottom pin it.
			// With padding 0 and dragDistance 200 under Left, 250 becomes 200 and -10 becomes 0.
			switch (swipeLayout.swipeDirection) {
			case Top:
			case Bottom:
				return swipeLayout.getPaddingLeft();
			case Left:
				if (left < swipeLayout.getPaddingLeft())
					return swipeLayout.getPaddingLeft();
				if (left > swipeLayout.getPaddingLeft() + swipeLayout.dragDistance)
					return swipeLayout.getPaddingLeft() + swipeLayout.dragDistance;
				break;
			case Right:
				if (left > swipeLayout.getPaddingLeft())
					return swipeLayout.getPaddingLeft();
				if (left < swipeLayout.getPaddingLeft() - swipeLayout.dragDistance)
					return swipeLayout.getPaddingLeft() - swipeLayout.dragDistance;
			}

		} else if (swipeLayout.getCurrentBottomView() == child) {

			// Only the current bottom view in PullOut mode gets a one-sided bound; in other modes,
			// and for other bottom views, left passes through.
			switch (swipeLayout.swipeDirection) {
			case Top:
			case Bottom:
				return swipeLayout.getPaddingLeft();
			case Left:
				if (swipeLayout.bottomViewMode == BottomViewMode.PullOut) {
					if (left > swipeLayout.getPaddingLeft())
						return swipeLayout.getPaddingLeft();
				}
				break;
			case Right:
				if (swipeLayout.bottomViewMode == BottomViewMode.PullOut) {
					if (left < swipeLayout.getMeasuredWidth() - swipeLayout.dragDistance)
						return swipeLayout.getMeasuredWidth() - swipeLayout.dragDistance;
				}
				break;
			}
		}
		return left;
	}

	@Override
	public int clampViewPositionVertical(View child, int top, int dy) {
		if (child == swipeLayout.getSurfaceView()) {
			switch (swipeLayout.swipeDirection) {
			case Left:
			case Right:
				return swipeLayout.getPaddingTop();
			case Top:
				if (top < swipeLayout.getPaddingTop())
					return swipeLayout.getPaddingTop();
				if (top > swipeLayout.getPaddingTop() + swipeLayout.dragDistance)
					return swipeLayout.getPaddingTop() + swipeLayout.dragDistance;
				break;
			case Bottom:
				if (top < swipeLayout.getPaddingTop() - swipeLayout.dragDistance)
					return swipeLayout.getPaddingTop() - swipeLayout.dragDistance;
				if (top > swipeLayout.getPaddingTop())
					return swipeLayout.getPaddingTop();
			}
		} else {
			// Any non-surface child ends up here. Outside PullOut, the bounds test the surface's
			// current top plus dy, not the child's own top, and return the bound as the child's
			// top. Under Top with padding 0, surface top 190, dy 20 and dragDistance 200, 210
			// exceeds 200 and 200 is returned.
			int surfaceViewTop = swipeLayout.getSurfaceView() == null ? 0 : swipeLayout.getSurfaceView().getTop();
			switch (swipeLayout.swipeDirection) {
			case Left:
			case Right:
				return swipeLayout.getPaddingTop();
			case Top:
				if (swipeLayout.bottomViewMode == BottomViewMode.PullOut) {
					if (top > swipeLayout.getPaddingTop())
						return swipeLayout.getPaddingTop();
				} else {
					if (surfaceViewTop + dy < swipeLayout.getPaddingTop())
						return swipeLayout.getPaddingTop();
					if (surfaceViewTop + dy > swipeLayout.getPaddingTop() + swipeLayout.dragDistance)
						return swipeLayout.getPaddingTop() + swipeLayout.dragDistance;
				}
				break;
			case Bottom:
				if (swipeLayout.bottomViewMode == BottomViewMode.PullOut) {
					if (top < swipeLayout.getMeasuredHeight() - swipeLayout.dragDistance)
						return swipeLayout.getMeasuredHeight() - swipeLayout.dragDistance;
				} else {
					if (surfaceViewTop + dy >= swipeLayout.getPaddingTop())
						return swipeLayout.getPaddingTop();
					if (surfaceViewTop + dy <= swipeLayout.getPaddingTop() - swipeLayout.dragDistance)
						return swipeLayout.getPaddingTop() - swipeLayout.dragDistance;
				}
			}
		}
		return top;
	}

	/**
	 * ViewDragHelper needs a non-zero range to start a drag over clickable children, and it uses
	 * the range to scale settle times.
	 */
	@Override
	public int getViewHorizontalDragRange(View child) {
		return swipeLayout.dragDistance;
	}

	@Override
	public int getViewVerticalDragRange(View child) {
		return swipeLayout.dragDistance;
	}

	@Override
	public void onViewReleased(View releasedChild, float xvel, float yvel) {
		super.onViewReleased(releasedChild, xvel, yvel);
		// The layout processes the release before any listener is told.
		swipeLayout.processHandRelease(xvel, yvel, wasClosedOnCapture);
		for (SwipeListener l : swipeLayout.swipeListeners) {
			l.onHandRelease(swipeLayout, xvel, yvel);
		}
		swipeLayout.invalidate();
	}

	@Override
	public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
		View surfaceView = swipeLayout.getSurfaceView();
		if (surfaceView == null)
			return;
		View currentBottomView = swipeLayout.getCurrentBottomView();
		// These surface bounds are read before this method moves anything. After a surface drag
		// they hold its new position; after a bottom-view drag they hold its position before the
		// offset below.
		int evLeft = surfaceView.getLeft(), evRight = surfaceView.getRight(), evTop = surfaceView.getTop(), evBottom = surfaceView.getBottom();
		if (changedView == surfaceView) {
			// The current bottom view moves by the same dx or dy, so the gap between it and the
			// surface stays fixed.
			if (swipeLayout.bottomViewMode == BottomViewMode.PullOut && currentBottomView != null) {
				if (swipeLayout.swipeDirection == SwipeDirection.Left || swipeLayout.swipeDirection == SwipeDirection.Right)
					currentBottomView.offsetLeftAndRight(dx);
				else
					currentBottomView.offsetTopAndBottom(dy);
			}
		} else if (swipeLayout.getBottomViews().contains(changedView)) {
			// Dragging a bottom view in PullOut moves the surface by the same delta on both axes.
			if (swipeLayout.bottomViewMode == BottomViewMode.PullOut) {
				surfaceView.offsetLeftAndRight(dx);
				surfaceView.offsetTopAndBottom(dy);
			} else {
				// Outside PullOut, the bottom view is laid back at getRelativePosition's rect, and
				// the drag moves the surface instead.
				Rect rect = swipeLayout.getRelativePosition(swipeLayout.swipeDirection);
				if (currentBottomView != null)
					currentBottomView.layout(rect.left, rect.top, rect.right, rect.bottom);
				// Only the closed-side edge is enforced here. Under Left with padding 0, a surface
				// at 10 dragged by dx -30 gives -20, which becomes 0.
				int newLeft = surfaceView.getLeft() + dx, newTop = surfaceView.getTop() + dy;
				// apply constraints.
				if (swipeLayout.swipeDirection == SwipeDirection.Left && newLeft < swipeLayout.getPaddingLeft())
					newLeft = swipeLayout.getPaddingLeft();
				else if (swipeLayout.swipeDirection == SwipeDirection.Right && newLeft > swipeLayout.getPaddingLeft())
					newLeft = swipeLayout.getPaddingLeft();
				else if (swipeLayout.swipeDirection == SwipeDirection.Top && newTop < swipeLayout.getPaddingTop())
					newTop = swipeLayout.getPaddingTop();
				else if (swipeLayout.swipeDirection == SwipeDirection.Bottom && newTop > swipeLayout.getPaddingTop())
					newTop = swipeLayout.getPaddingTop();

				// The surface takes the layout's measured width and height, not its own.
				surfaceView.layout(newLeft, newTop, newLeft + swipeLayout.getMeasuredWidth(), newTop + swipeLayout.getMeasuredHeight());
			}
		}
		// The layout's reveal, swipe and position notifications run only after both views have
		// moved.
		swipeLayout.dispatchRevealEvent(evLeft, evTop, evRight, evBottom);
		swipeLayout.dispatchSwipeEvent(evLeft, evTop, dx, dy);
		swipeLayout.invalidate();
		swipeLayout.notifyPositionChanged();
	}
}
