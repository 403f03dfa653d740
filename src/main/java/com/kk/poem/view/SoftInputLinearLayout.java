/*
 * LinearLayout that passes every size change to a single listener. The listener can compare the
 * new and old heights to see the layout shrink or grow.
 */
package com.kk.poem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SoftInputLinearLayout extends LinearLayout{

    private SoftInputSizeChangedListener sizeChangedListener;

    public SoftInputLinearLayout(Context context){
        this(context, null);
    }

    public SoftInputLinearLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);

        // On the first layout, the old width and height passed on are 0.
        if (sizeChangedListener != null) {
            sizeChangedListener.onSoftInputSizeChanged(w, h, oldw, oldh);
        }
    }

    public interface SoftInputSizeChangedListener {
        void onSoftInputSizeChanged(int w, int h, int oldw, int oldh);
    }

    public void setOnSoftInputSizeChangedListener(SoftInputSizeChangedListener listener) {
        sizeChangedListener = listener;
    }
}
