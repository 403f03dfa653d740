/*
 * Shows a string vertically by adding one TextView per character to a vertical LinearLayout, up to
 * maxChars characters. The color, size, limit and initial text come from the VerticalTextView
 * styleable attributes, with defaults taken from resources and a limit of 5.
 */
package com.kk.poem.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.util.TypefaceManager;

public class VerticalTextView extends LinearLayout {

    private Context context;

    private String text;

    private int textColor;

    private float textSize;

    private final int DEFAULT_MAX_CHARS = 5;
    private int maxChars;

    public VerticalTextView(Context context) {
        this(context, null);

    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        setOrientation(LinearLayout.VERTICAL);
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.VerticalTextView);

        String text;
        int textColor;
        float textSize;
        int maxChars;

        text = attributes.getString(0);
        textColor = attributes.getColor(2,
                getResources().getColor(R.color.text_gray_333333));
        // Resolved to pixels here, and renderText applies it with COMPLEX_UNIT_PX, so the value is
        // not scaled a second time.
        textSize = attributes.getDimensionPixelSize(1,
                getResources().getDimensionPixelSize(R.dimen.text_size_22sp));
        maxChars = attributes.getInteger(3, 5);
        attributes.recycle();

        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
        this.maxChars = maxChars;

        if (!TextUtils.isEmpty(this.text)) {
            renderText(this.text);
        }
    }


    /**
     * Removes earlier children first, so each call replaces the text shown. The count is checked
     * after each character is added, so a maxChars of 5 shows the first five characters of a
     * seven-character string, and a maxChars of 0 or less still shows one character.
     */
    private void renderText(String text) {
        this.removeAllViews();
        char[] textContent = text.toCharArray();
        int index = 0;  // 已添加的字数
        for (char c : textContent) {
            TextView textView = new TextView(context);
            textView.setText(String.valueOf(c));
            textView.setTextColor(textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            TypefaceManager.applyTypeface(context, textView);
            this.addView(textView);

            if (++index >= maxChars)
                break;
        }
    }

    public void setVerticalText(String text) {
        this.text = text;
        renderText(this.text);
    }

    /**
     * Only stored. Characters already shown keep their old color until setVerticalText renders
     * again. The same holds for setVerticalTextSize, whose value is taken as pixels.
     */
    public void setVerticalTextColor(int color) {
        textColor = color;
    }

    public void setVerticalTextSize(int size) {
        textSize = size;
    }

}
