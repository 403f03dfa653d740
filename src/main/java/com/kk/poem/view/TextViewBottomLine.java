/*
 * Shows a label with an underline. The text color and the line change together between a selected
 * state (text_gray_3d3d3d, line visible) and an unselected state (text_gray_808080, line gone).
 * The label text and an optional bottom padding come from the TextViewBottomLine styleable
 * attributes. The four alias methods each call one of the two state setters.
 */
package com.kk.poem.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.poem.R;

/**
 * 带底部横线的TextView
 * 
 */
public class TextViewBottomLine extends LinearLayout {
    @SuppressWarnings("unused")
    private static final String TAG = "TabViewBottomLine";

    private TextView textView;
    private View bottomLine;

    
    public TextViewBottomLine(Context context) {
        this(context, null);
    }

    public TextViewBottomLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_textview_bottom_line, this);
        textView = (TextView) findViewById(R.id.text);
        bottomLine = findViewById(R.id.bottom_line);

        // Attributes are read by index into the styleable: 0 is the label text and 2 is the bottom
        // padding. The array is recycled before the text is applied.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TextViewBottomLine);
        String textString = attributes.getString(0);

        attributes.getDimension(1, 2.1311652E09F);
        
        // Truncated to whole pixels, so 12.7 px becomes 12. A value of 0, or a missing attribute,
        // keeps the layout's own bottom padding.
        int baseDistence = (int) attributes.getDimension(2, 0);
        if(baseDistence > 0){
            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), baseDistence);
        }
        attributes.recycle();

        textView.setText(textString);
    }

    /**
     * 设置为选中状态
     */
    public void setSelectedState() {

        textView.setTextColor(getResources().getColor(R.color.text_gray_3d3d3d));
        bottomLine.setVisibility(View.VISIBLE);
    }

    /**
     * 设置为非选中状态
     */
    public void setUnselectedState() {
        textView.setTextColor(getResources().getColor(R.color.text_gray_808080));

        // GONE rather than INVISIBLE, so the line's space is removed while the view is unselected.
        bottomLine.setVisibility(View.GONE);

    }

    public void select() { setSelectedState(); }
    public void showBottomLine() { setSelectedState(); }
    public void deselect() { setUnselectedState(); }
    public void hideBottomLine() { setUnselectedState(); }

    public TextView getTextView() {
        return textView;
    }

    public void setText(int resId) {
        // Ids of 0 or less are ignored and the current label stays.
        if (resId > 0) {
            textView.setText(resId);
        }
    }

    public void setText(String text) {
        // Null or empty text is ignored and the current label stays.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }
    
}
