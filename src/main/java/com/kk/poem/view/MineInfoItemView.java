/*
 * Builds one row of the “我的” page in code from two styled attributes: an optional icon on the left
 * and a text label. The icon's ImageView is added only when itemDrawable is set, so the text view
 * is the first or second child. Both views are centred vertically.
 */
package com.kk.poem.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.poem.R;

/**
 * “我的”页面中的一行：左边图标（itemDrawable），右边文字（itemText）。
 */
public class MineInfoItemView extends LinearLayout {

    private TextView textView;

    public MineInfoItemView(Context context) {
        this(context, null);
    }

    public MineInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MineItem);
        String text = a.getString(R.styleable.MineItem_itemText);
        Drawable icon = a.getDrawable(R.styleable.MineItem_itemDrawable);
        // The TypedArray must be recycled once its values are read.
        a.recycle();
        if (icon != null) {
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(icon);
            addView(imageView);
        }
        textView = new TextView(context);
        textView.setText(text);
        addView(textView);
    }

    /**
     * Callers can use this to style the label directly.
     */
    public TextView getItemTextView() {
        return textView;
    }

    /**
     * Replaces the text that came from the itemText attribute.
     */
    public void setText(String text) {
        textView.setText(text);
    }
}
