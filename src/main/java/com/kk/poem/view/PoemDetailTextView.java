/*
 * A TextView whose top compound drawable switches between two styleable drawables as setActivated
 * is called.
 */
package com.kk.poem.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.kk.poem.R;

public class PoemDetailTextView extends TextView{

    private Drawable normalDrawable;
    private Drawable activatedDrawable;
    public PoemDetailTextView(Context context) {
        this(context, null);
    }

    public PoemDetailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PoemDetailTextView);
        // Read by position 0 and 1 in the styleable array. Either may be null, and then no
        // drawable is set for that state.
        normalDrawable = typedArray.getDrawable(0);
        activatedDrawable = typedArray.getDrawable(1);
        typedArray.recycle();
        if (normalDrawable!=null){
            // setCompoundDrawables uses explicit bounds, so each drawable is sized to its minimum
            // width and height.
            normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(), normalDrawable.getMinimumHeight());
            setCompoundDrawables(null,normalDrawable,null,null);
        }
    }


    @Override
    public void setActivated(boolean activated) {
        if (activated) {
            if (activatedDrawable!=null){
                activatedDrawable.setBounds(0, 0, activatedDrawable.getMinimumWidth(), activatedDrawable.getMinimumHeight());
                setCompoundDrawables(null,activatedDrawable,null,null);
            }
        }else {
            if (normalDrawable!=null){
                normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(), normalDrawable.getMinimumHeight());
                setCompoundDrawables(null,normalDrawable,null,null);
            }
        }
    }
}
