/*
 * Draws a round button face: a filled circle in a color chosen from the view's pressed state,
 * crossed by two white diagonal lines that form an X. The constructor fixes a square pixel size
 * and matching layout params; drawableStateChanged re-resolves the color and redraws only when it
 * changes, and onDraw paints with that cached color.
 */
package com.kk.kkads.ads;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class CircleView extends View {
    private Paint          paint;
    private int            currentColor;
    private int            size;
    private ColorStateList colorStates;

    @SuppressWarnings("ConstantConditions")
    public CircleView(Context context, int size) {
        super(context);
        this.size   = size;
        this.paint  = new Paint();

        // Two state sets: the first matches while pressed, the second while not pressed, so every
        // drawable state resolves to one of the two colors below in the same order.
        int[][] states = new int[][] {new int[] { android.R.attr.state_pressed}, new int[] { -android.R.attr.state_pressed}};

        int[]   color  = new int[] {0x7D000000, 0x4C000000};

        colorStates    = new ColorStateList(states, color);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(this.size,this.size);

        this.setLayoutParams(params);
    }

    private void updateColorState() {
        int     color   = 0;
        boolean changed = false;

        int[] drawableState = getDrawableState();
        color = colorStates.getColorForState(drawableState, 0);

        if (color != currentColor) {
            currentColor = color;
            changed = true;
        }

        if(changed) {
            invalidate();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateColorState();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(currentColor);
        // Center and radius all use size/2 in integer math, so with a size of 33 the circle sits
        // at 16,16 with radius 16.
        canvas.drawCircle(size/2,size/2,size/2,paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(size/4,size/4,size*3/4,size*3/4,paint);
        canvas.drawLine(size*3/4,size/4,size/4,size*3/4,paint);
    }
}
