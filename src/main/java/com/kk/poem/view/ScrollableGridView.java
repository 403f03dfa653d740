/*
 * Grid view that measures to the full height of all its rows, so it can sit inside a scrolling
 * parent.
 */
package com.kk.poem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ScrollableGridView extends GridView {

    public ScrollableGridView(Context context) {
        super(context);
    }

    public ScrollableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with the largest possible height so all rows are laid out
        int heightSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // The shift keeps the size within the bits a MeasureSpec leaves for size, since its top
        // two bits hold the mode.
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
