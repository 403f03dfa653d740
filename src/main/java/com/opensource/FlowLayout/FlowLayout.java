/*
 * Measures and places children in rows that wrap when the next child would pass the inner width,
 * using the same wrap rule in both passes. Children marked GONE take no space in either pass.
 * onLayout places each child at the size that onMeasure gave it.
 */
package com.opensource.FlowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows, starting a new row when the next child does not
 * fit in the width.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This is the inner width a row may fill. Under UNSPECIFIED the spec size sets no limit,
		// so the unbounded flag below turns wrapping off and every child goes on one row.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int rowWidth = 0, rowHeight = 0, width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The rowWidth > 0 test stops a child wider than maxWidth from leaving an empty row
			// behind; it sits alone on the current row instead. Example: with maxWidth 100 and
			// children of 60 and 50, 60 + 50 > 100, so the second child starts row two, giving
			// width 60 and height equal to both row heights summed.
			if (!unbounded && rowWidth > 0 && rowWidth + child.getMeasuredWidth() > maxWidth) {
				width = Math.max(width, rowWidth);
				height += rowHeight;
				rowWidth = 0;
				rowHeight = 0;
			}
			rowWidth += child.getMeasuredWidth();
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The loop never closes the last row, so it is added here. resolveSize then fits the
		// content size to the parent's spec.
		width = Math.max(width, rowWidth) + getPaddingLeft() + getPaddingRight();
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The right limit is in this view's own coordinates, because child.layout takes positions
		// relative to this parent.
		int maxRight = r - l - getPaddingRight();
		int left = getPaddingLeft(), top = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// A left greater than the left padding means the row already holds a child, so an
			// oversize child is placed alone rather than after an empty row.
			if (left > getPaddingLeft() && left + child.getMeasuredWidth() > maxRight) {
				left = getPaddingLeft();
				top += rowHeight;
				rowHeight = 0;
			}
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
