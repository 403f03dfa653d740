/*
 * Places every adapter item side by side and scrolls them horizontally. After setAdapter, the next
 * measure pass throws away all children and builds one new view per item, with no reuse. Measure
 * gives each child its fixed or natural width and a height based on the list's own. Layout works
 * out the scroll range, applies a pending selection or a running fling to the offset nextX, clamps
 * it, and places the children shifted left by nextX. Gestures change nextX or start the scroller
 * and then request a layout. Dividers are drawn in the gaps between children.
 */
package com.kk.poem.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.kk.poem.R;

/**
 * 横向滚动的列表。数据变化后在下一次布局时重建全部子项；拖动和甩动改变 nextX，
 * 布局时子项按 nextX 左移。子项之间画分隔线（divider、dividerWidth）。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * When true, onMeasure rebuilds every child from the adapter and then clears it.
     */
    boolean dataChanged;
    /** Cleared by the data observer whenever the data changes. */
    boolean lowDataNotified;
    GestureDetector gestureDetector;

    private ListAdapter adapter;
    private final DataSetObserver dataObserver = new HorizontalDataObserver(this);
    private final Scroller scroller;
    /**
     * Scroll offset in pixels from the first child's left edge; each layout pass clamps it to 0
     * through maxX.
     */
    private int nextX;
    /**
     * How far the content can scroll: total content width minus the inner width, never below 0.
     */
    private int maxX;
    /**
     * Set by setSelection and used at the next layout, after the children have been measured,
     * because the offset depends on their widths.
     */
    private int pendingSelection = INVALID_POSITION;
    /**
     * The child shown as pressed between onShowPress and the next scroll or tap.
     */
    private View pressedChild;
    private Drawable divider;
    private int dividerWidth;
    private final Rect dividerRect = new Rect();

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        setOnTouchListener(new HorizontalTouchListener(this));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
        divider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
        // Without a dividerWidth attribute, the drawable's own width is used; with no drawable,
        // children touch each other.
        dividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth,
                divider == null ? 0 : divider.getIntrinsicWidth());
        a.recycle();
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so that its data changes no longer reach this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        resetState();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position starts at the left edge, as far as the list allows.
     */
    @Override
    public void setSelection(int position) {
        pendingSelection = position;
        requestLayout();
    }

    void resetState() {
        scroller.forceFinished(true);
        nextX = 0;
        maxX = 0;
        // The InLayout variant removes the children without requesting another layout.
        removeAllViewsInLayout();
        dataChanged = true;
    }

    void clearPressedChild() {
        if (pressedChild != null) {
            pressedChild.setPressed(false);
            pressedChild = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (dataChanged) {
            removeAllViewsInLayout();
            int count = adapter == null ? 0 : adapter.getCount();
            for (int i = 0; i < count; i++) {
                // A null convertView means the adapter creates a fresh view for every item, and
                // all of them exist at once.
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Children without layout params wrap their width and fill the height.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // preventRequestLayout is true, so adding children during measure does not start
                // another layout request.
                addViewInLayout(child, -1, params, true);
            }
            dataChanged = false;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int innerHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getLayoutParams().width;
            // Only a positive pixel width is exact; MATCH_PARENT (-1) and WRAP_CONTENT (-2) both
            // leave the child free to take its natural width.
            child.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    heightMode == MeasureSpec.EXACTLY
                            ? MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            // With tallest 80 and padding 10 + 10 under an AT_MOST 90 spec, resolveSize gives 90.
            int height = tallest + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth += getChildAt(i).getMeasuredWidth() + (i > 0 ? dividerWidth : 0);
        }
        // Three 100-pixel children with 10-pixel dividers make 320; with an inner width of 200,
        // maxX is 120.
        maxX = Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));

        // A position at or past the child count is not cleared, so it stays pending and is tried
        // again at each layout.
        if (pendingSelection >= 0 && pendingSelection < getChildCount()) {
            scroller.forceFinished(true);
            nextX = 0;
            // For selection 2 with 100-pixel children and 10-pixel dividers, nextX is 220 before
            // clamping; with maxX 120 it ends at 120.
            for (int i = 0; i < pendingSelection; i++) {
                nextX += getChildAt(i).getMeasuredWidth() + dividerWidth;
            }
            pendingSelection = INVALID_POSITION;
        }
        // While a fling runs, the scroller's current position replaces nextX.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        // Both drags and flings past either end are pulled back here, and any fling still running
        // stops at the edge.
        if (nextX < 0 || nextX > maxX) {
            nextX = Math.max(0, Math.min(nextX, maxX));
            scroller.forceFinished(true);
        }

        // Every child is laid out, even those scrolled out of sight.
        int x = getPaddingLeft() - nextX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(x, getPaddingTop(), x + width, getPaddingTop() + child.getMeasuredHeight());
            x += width + dividerWidth;
        }
        if (!scroller.isFinished()) {
            // Keeps a fling going: each layout pass moves one step and asks for the next.
            post(new LayoutRunnable(this));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (divider == null || dividerWidth <= 0) {
            return;
        }
        // One divider follows each child except the last. It fills the gap after the child's right
        // edge and runs the inner height.
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            dividerRect.set(child.getRight(), getPaddingTop(), child.getRight() + dividerWidth,
                    getHeight() - getPaddingBottom());
            divider.setBounds(dividerRect);
            divider.draw(canvas);
        }
    }

    /**
     * Hit rects are in this view's coordinates, the same as the event; the first child that
     * contains the point is returned.
     */
    private int childIndexAt(MotionEvent e) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(rect);
            if (rect.contains((int) e.getX(), (int) e.getY())) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Stops a running fling, so touching the list holds it still.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            int index = childIndexAt(e);
            if (index != INVALID_POSITION) {
                pressedChild = getChildAt(index);
                pressedChild.setPressed(true);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            clearPressedChild();
            // distanceX is positive when the finger moves left, so the offset grows; the next
            // layout clamps it.
            nextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // velocityX is negated so that swiping left scrolls toward later items; the scroller
            // keeps the result within 0 and maxX.
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            clearPressedChild();
            int index = childIndexAt(e);
            if (index != INVALID_POSITION) {
                // There is one child per adapter item, so the child index is also the adapter
                // position.
                performItemClick(getChildAt(index), index, adapter.getItemId(index));
            }
            return true;
        }
    }
}
