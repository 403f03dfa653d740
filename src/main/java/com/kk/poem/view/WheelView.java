/*
 * Draws a vertical picker wheel of adapter items, with the current item in the middle band, and
 * turns touch drags into pixel scrolls. scrollByPixels folds each scroll into currentItem plus a
 * leftover scrollOffset of less than one item height, and onDraw places the rows from both. When a
 * gesture ends, justify starts the Scroller toward the nearest item and posts message 1, so the
 * handler can step the scroll frame by frame; onJustifyFinished then stops it. Set an adapter
 * before setCurrentItem, which reads its item count.
 */
package com.kk.poem.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 滚轮选择器：竖直滚动，中间一行为当前项。拖动和甩动由 WheelGestureListener 处理，
 * 甩动与回位的逐帧滚动由 WheelScrollHandler 驱动（消息 0 为甩动，1 为回位）。
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_DURATION_MS = 400;

    WheelAdapter adapter;
    int currentItem;
    /** Pixels the items are moved down from the rest position of currentItem. */
    int scrollOffset;
    /** The scroller's last y, so each step applies only the change since the step before. */
    int scrollPosition;
    boolean isScrolling;
    boolean isCyclic;
    Scroller scroller;
    WheelScrollHandler handler = new WheelScrollHandler(this);

    private GestureDetector gestureDetector;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private int itemHeight;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        linePaint.setColor(Color.LTGRAY);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int index) {
        // Clamps the index to the adapter's range; with an empty adapter count - 1 is -1, so the
        // outer max makes it 0.
        currentItem = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    int getItemHeight() {
        // Computed once, lazily, as twice the text size set in the constructor, and cached from
        // then on.
        if (itemHeight == 0) {
            itemHeight = (int) (textPaint.getTextSize() * 2);
        }
        return itemHeight;
    }

    void startScrolling() {
        isScrolling = true;
    }

    void stopScrolling() {
        handler.removeMessages(0);
        handler.removeMessages(1);
        isScrolling = false;
        invalidate();
    }

    void setNextMessage(int what) {
        // Both kinds of pending message are cleared first, so at most one of fling and justify is
        // queued at a time.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.sendEmptyMessage(what);
    }

    /**
     * Moves the items down by delta pixels (up when negative). Every full item height passed
     * changes currentItem; a wheel that is not cyclic stops at its first and last items.
     */
    void scrollByPixels(int delta) {
        int count = adapter.getItemsCount();
        scrollOffset += delta;
        int passed = scrollOffset / getItemHeight();
        int pos = currentItem - passed;
        if (isCyclic && count > 0) {
            // Wraps into 0..count-1 even when pos is negative, e.g. pos -1 with count 5 gives 4.
            pos = (pos % count + count) % count;
        } else if (pos < 0) {
            // At an end, passed is cut to what was actually moved, so the offset keeps only the
            // overshoot past that end.
            passed = currentItem;
            pos = 0;
        } else if (pos >= count) {
            passed = currentItem - count + 1;
            pos = count - 1;
        }
        currentItem = pos;
        scrollOffset -= passed * getItemHeight();
        // A wheel that is not cyclic cannot be pulled down past its first item or up past its
        // last.
        if (!isCyclic && ((pos == 0 && scrollOffset > 0) || (pos == count - 1 && scrollOffset < 0))) {
            scrollOffset = 0;
        }
        invalidate();
    }

    void onScrollFinished() {
        justify();
    }

    void onJustifyFinished() {
        stopScrolling();
    }

    /**
     * Scrolls back so that the item nearest the middle rests there.
     */
    private void justify() {
        int offset = scrollOffset;
        // Beyond half an item, the rest point is the neighbouring item instead. With height 60, an
        // offset of 40 becomes -20, so the items move 20 further down and the item above lands in
        // the middle.
        if (Math.abs(offset) > getItemHeight() / 2) {
            offset += offset > 0 ? -getItemHeight() : getItemHeight();
        }
        if (offset == 0) {
            stopScrolling();
            return;
        }
        scrollPosition = 0;
        // The handler applies scrollPosition - currY, so running to offset moves the items by
        // -offset.
        scroller.startScroll(0, 0, 0, offset, JUSTIFY_DURATION_MS);
        setNextMessage(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return true;
        }
        // Only an ACTION_UP that the gesture detector did not consume leads to justify here.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width fits the longest item plus two characters, measured in widths of "0"; without an
        // adapter it fits four.
        int chars = adapter == null ? 4 : adapter.getMaximumLength() + 2;
        int width = (int) (textPaint.measureText("0") * chars) + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        int h = getItemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
        int count = adapter.getItemsCount();
        // Centres the text on the middle row: ascent is negative, so subtracting half of ascent +
        // descent moves the baseline down to balance the glyph, and scrollOffset shifts every row
        // together.
        float baseline = centerY + scrollOffset - (textPaint.ascent() + textPaint.descent()) / 2;
        // Draws one extra row beyond each edge (i runs from -3 to 3) so that partly scrolled-in
        // items show. The index is wrapped only when the wheel is cyclic; otherwise out-of-range
        // indices go to the adapter, and a null text skips that row.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (isCyclic && count > 0) {
                index = (index % count + count) % count;
            }
            String text = adapter.getItem(index);
            if (text != null) {
                textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
                canvas.drawText(text, getWidth() / 2f, baseline + i * h, textPaint);
            }
        }
    }
}
