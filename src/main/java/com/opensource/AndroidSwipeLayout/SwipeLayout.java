package com.opensource.AndroidSwipeLayout;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list row whose last child, the surface, slides aside to uncover the child under it, the
 * bottom view (e.g. a delete button). The bottom view sits at the right edge and is pulled out
 * with the surface; drags follow the rules in SwipeDragCallback.
 */
public class SwipeLayout extends FrameLayout {

	public enum OpenStatus {
		Middle, Open, Close
	}

	public enum SwipeDirection {
		Left, Right, Top, Bottom
	}

	public enum BottomViewMode {
		LayDown, PullOut
	}

	public interface SwipeListener {
		void onStartOpen(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onStartClose(SwipeLayout layout);

		void onClose(SwipeLayout layout);

		void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

		void onHandRelease(SwipeLayout layout, float xvel, float yvel);
	}

	/**
	 * Declared before dragHelper, since fields initialize in order and create needs the callback.
	 */
	private final SwipeDragCallback dragCallback = new SwipeDragCallback(this);
	private final ViewDragHelper dragHelper = ViewDragHelper.create(this, dragCallback);

	/** How far the surface moves to open: the size of the bottom view along the swipe axis. */
	int dragDistance;
	SwipeDirection swipeDirection = SwipeDirection.Right;
	BottomViewMode bottomViewMode = BottomViewMode.PullOut;
	final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();

	/** The status the listeners last heard of. */
	private OpenStatus lastStatus = OpenStatus.Close;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addSwipeListener(SwipeListener l) {
		swipeListeners.add(l);
	}

	/**
	 * A tap on the surface is a tap on the list row and a long press a long press on it, so the
	 * list's item listeners decide.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View surface = getSurfaceView();
		if (surface != null) {
			surface.setOnClickListener(new SwipeClickListener(this));
			surface.setOnLongClickListener(new SwipeLongClickListener(this));
		}
	}

	View getSurfaceView() {
		// The last child is drawn on top, so it is the surface.
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	List<View> getBottomViews() {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < getChildCount() - 1; i++) {
			views.add(getChildAt(i));
		}
		return views;
	}

	View getCurrentBottomView() {
		// Only the first child is used as the bottom view; with fewer than two children there is
		// none.
		return getChildCount() < 2 ? null : getChildAt(0);
	}

	public OpenStatus getOpenStatus() {
		View surface = getSurfaceView();
		// No surface counts as closed; otherwise closed means the surface sits at the padding
		// corner.
		if (surface == null || (surface.getLeft() == getPaddingLeft() && surface.getTop() == getPaddingTop())) {
			return OpenStatus.Close;
		}
		// Both coordinates must match the open spot; every other position is Middle.
		if (surface.getLeft() == openLeft() && surface.getTop() == openTop()) {
			return OpenStatus.Open;
		}
		return OpenStatus.Middle;
	}

	private int openLeft() {
		switch (swipeDirection) {
		case Left:
			return getPaddingLeft() + dragDistance;
		case Right:
			// Swiping right uncovers the bottom view at the right edge by moving the surface left.
			// E.g. padding 0 and dragDistance 120 give an open left of -120.
			return getPaddingLeft() - dragDistance;
		default:
			return getPaddingLeft();
		}
	}

	private int openTop() {
		switch (swipeDirection) {
		case Top:
			return getPaddingTop() + dragDistance;
		case Bottom:
			return getPaddingTop() - dragDistance;
		default:
			return getPaddingTop();
		}
	}

	public void close() {
		slideSurfaceTo(getPaddingLeft(), getPaddingTop());
	}

	private void open() {
		slideSurfaceTo(openLeft(), openTop());
	}

	/** Moves the surface at once; the drag rules move the bottom view along and tell the listeners. */
	private void slideSurfaceTo(int left, int top) {
		View surface = getSurfaceView();
		if (surface == null) {
			return;
		}
		// Offsets move the surface without a new layout pass.
		int dx = left - surface.getLeft(), dy = top - surface.getTop();
		surface.offsetLeftAndRight(dx);
		surface.offsetTopAndBottom(dy);
		// Called by hand because no ViewDragHelper drag moved the surface, so the bottom view and
		// listeners would not otherwise follow.
		dragCallback.onViewPositionChanged(surface, left, top, dx, dy);
	}

	/**
	 * A fling away from the closed spot opens, one towards it closes. A slow release opens once a
	 * quarter of the distance is uncovered when the drag began closed, three quarters when it
	 * began open.
	 */
	void processHandRelease(float xvel, float yvel, boolean wasClosed) {
		View surface = getSurfaceView();
		if (surface == null) {
			return;
		}
		int uncovered;
		float velocity;
		switch (swipeDirection) {
		case Left:
			uncovered = surface.getLeft() - getPaddingLeft();
			velocity = xvel;
			break;
		case Right:
			uncovered = getPaddingLeft() - surface.getLeft();
			// Negated so that a positive velocity always means opening.
			velocity = -xvel;
			break;
		case Top:
			uncovered = surface.getTop() - getPaddingTop();
			velocity = yvel;
			break;
		default:
			uncovered = getPaddingTop() - surface.getTop();
			velocity = -yvel;
		}
		float minVelocity = dragHelper.getMinVelocity();
		if (velocity > minVelocity) {
			open();
		} else if (velocity < -minVelocity) {
			close();
		} else if (uncovered > dragDistance * (wasClosed ? 0.25f : 0.75f)) {
			open();
		} else {
			close();
		}
	}

	/** The bottom view's bounds when it lies under the surface at the swipe edge. */
	Rect getRelativePosition(SwipeDirection direction) {
		View bottomView = getCurrentBottomView();
		// Needs a bottom view; getCurrentBottomView is null with fewer than two children.
		int width = bottomView.getMeasuredWidth(), height = bottomView.getMeasuredHeight();
		int left = getPaddingLeft(), top = getPaddingTop();
		if (direction == SwipeDirection.Right) {
			left = getMeasuredWidth() - getPaddingRight() - width;
		} else if (direction == SwipeDirection.Bottom) {
			top = getMeasuredHeight() - getPaddingBottom() - height;
		}
		return new Rect(left, top, left + width, top + height);
	}

	/** No view in this app asks how far the bottom view is uncovered, so there is nobody to tell. */
	void dispatchRevealEvent(int surfaceLeft, int surfaceTop, int surfaceRight, int surfaceBottom) {
	}

	/**
	 * Tells the listeners where the surface is, and when it starts to open or close and when it
	 * has opened or closed.
	 */
	void dispatchSwipeEvent(int surfaceLeft, int surfaceTop, int dx, int dy) {
		OpenStatus status = getOpenStatus();
		for (SwipeListener l : swipeListeners) {
			// Start events compare the status before this move with the one after it; open and
			// close events say where it ended.
			if (lastStatus == OpenStatus.Close && status != OpenStatus.Close) {
				l.onStartOpen(this);
			} else if (lastStatus == OpenStatus.Open && status != OpenStatus.Open) {
				l.onStartClose(this);
			}
			l.onUpdate(this, surfaceLeft - getPaddingLeft(), surfaceTop - getPaddingTop());
			if (status == OpenStatus.Open && lastStatus != OpenStatus.Open) {
				l.onOpen(this);
			} else if (status == OpenStatus.Close && lastStatus != OpenStatus.Close) {
				l.onClose(this);
			}
		}
		// Saved only after every listener has heard, so each sees the same change.
		lastStatus = status;
	}

	/** A closed row shows only its surface. */
	void notifyPositionChanged() {
		// Bottom views are hidden while the row is closed.
		int visibility = getOpenStatus() == OpenStatus.Close ? View.INVISIBLE : View.VISIBLE;
		for (View bottomView : getBottomViews()) {
			bottomView.setVisibility(visibility);
		}
	}

	void handleClick() {
		AdapterView<?> list = findAdapterView();
		if (list != null) {
			// INVALID_POSITION when the list has no position for this row; then nothing is
			// clicked.
			int position = list.getPositionForView(this);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(this, position, list.getItemIdAtPosition(position));
			}
		}
	}

	void handleLongClick() {
		AdapterView<?> list = findAdapterView();
		if (list != null && list.getOnItemLongClickListener() != null) {
			int position = list.getPositionForView(this);
			if (position != AdapterView.INVALID_POSITION) {
				list.getOnItemLongClickListener().onItemLongClick(list, this, position, list.getItemIdAtPosition(position));
			}
		}
	}

	private AdapterView<?> findAdapterView() {
		ViewParent parent = getParent();
		// Walks up because the row may sit inside other views below the list.
		while (parent != null && !(parent instanceof AdapterView)) {
			parent = parent.getParent();
		}
		return (AdapterView<?>) parent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The drag helper decides whether a gesture becomes a drag.
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING && getParent() != null) {
			// The list must not take a swipe that has begun as a scroll.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Takes every touch so the drag helper sees the whole gesture.
		return true;
	}

	/** An open row stays open through a new layout pass. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View surface = getSurfaceView();
		View bottomView = getCurrentBottomView();
		if (bottomView == null) {
			return;
		}
		boolean horizontal = swipeDirection == SwipeDirection.Left || swipeDirection == SwipeDirection.Right;
		// Recomputed on each layout from the bottom view's measured size along the swipe axis.
		dragDistance = horizontal ? bottomView.getMeasuredWidth() : bottomView.getMeasuredHeight();
		// Only a row last reported Open is laid out open; a Middle position snaps back to closed.
		int surfaceLeft = lastStatus == OpenStatus.Open ? openLeft() : getPaddingLeft();
		int surfaceTop = lastStatus == OpenStatus.Open ? openTop() : getPaddingTop();
		surface.layout(surfaceLeft, surfaceTop, surfaceLeft + surface.getMeasuredWidth(), surfaceTop + surface.getMeasuredHeight());
		Rect rect = getRelativePosition(swipeDirection);
		if (bottomViewMode == BottomViewMode.PullOut) {
			// Pulled out, the bottom view sits just past the surface's edge.
			switch (swipeDirection) {
			case Left:
				// Pulled out to the left, the bottom view ends where the surface begins.
				rect.offsetTo(surface.getLeft() - dragDistance, rect.top);
				break;
			case Right:
				// Pulled out to the right, the bottom view starts where the surface ends.
				rect.offsetTo(surface.getRight(), rect.top);
				break;
			case Top:
				rect.offsetTo(rect.left, surface.getTop() - dragDistance);
				break;
			case Bottom:
				rect.offsetTo(rect.left, surface.getBottom());
				break;
			}
		}
		bottomView.layout(rect.left, rect.top, rect.right, rect.bottom);
		// Brings the bottom views' visibility in line with the new surface position.
		notifyPositionChanged();
	}
}
