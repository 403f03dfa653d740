/*
 * A vertical index bar that splits its height into equal slots, one for each label, and draws each
 * label's lines centred in its slot. setListData copies and sorts the labels. A touch is mapped
 * from its y position to a slot. When the slot changes, the label is highlighted in red and passed
 * to the listener. Lifting or cancelling the touch clears the highlight without a callback.
 */
package com.kk.poem.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

/**
 * 列表右侧的索引条。标签按 SchoolLevelComparator 排序（小学、初中在前，其余按字符串顺序），
 * 触摸到哪个标签就通知哪个。标签中的换行分行竖排显示。
 */
public class LetterListView extends View {

    public interface LetterListener {
        void onTouchingLetterChanged(String s);
    }

    private String[] letters = new String[0];
    private LetterListener listener;
    private int touchedIndex = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterListView(Context context) {
        this(context, null);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setListData(String[] data) {
        // The copy is sorted, so the caller's array keeps its order.
        letters = data.clone();
        // The callers pass map keys in no particular order.
        Arrays.sort(letters, new SchoolLevelComparator(this));
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(LetterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        // A 600-pixel height with 10 labels gives 60-pixel slots.
        float slot = (float) getHeight() / letters.length;
        float lineHeight = paint.getFontSpacing();
        for (int i = 0; i < letters.length; i++) {
            String[] lines = letters[i].split("\n");
            paint.setColor(i == touchedIndex ? Color.RED : Color.GRAY);
            // The lines of a label are centred together in its slot.
            float y = slot * i + (slot - lineHeight * lines.length) / 2 - paint.ascent();
            for (String line : lines) {
                canvas.drawText(line, getWidth() / 2f, y, paint);
                y += lineHeight;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The highlight is reset to -1 so that touching the same label again reports it again.
            touchedIndex = -1;
            invalidate();
            return true;
        }
        // y = 130 on a 600-pixel bar with 10 labels gives 2.17, truncated to 2; the clamp below
        // keeps a drag above or below the bar on the first or last label.
        int index = (int) (event.getY() / getHeight() * letters.length);
        index = Math.max(0, Math.min(index, letters.length - 1));
        // The listener is called only when the finger enters a different slot, not on every move.
        if (index != touchedIndex) {
            touchedIndex = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters[index]);
            }
            invalidate();
        }
        return true;
    }
}
