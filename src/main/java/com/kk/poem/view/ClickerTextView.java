/*
 * A text view that reports single taps on individual ideograph characters to a listener. Touches
 * pass through a GestureDetector only while a listener is set. On a tap up, the detector maps the
 * tap point to a character offset in the text layout. If that character is in the accepted ranges,
 * it is passed with the tap position to the listener. highlightWords separately sets new text with
 * matched characters recolored.
 */
package com.kk.poem.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.kk.poem.R;

import java.util.List;

public class ClickerTextView extends TextView {
    private static final String tag = ClickerTextView.class.getSimpleName();
    
    private OnTextClickListener textClickListener;
    private GestureDetector gestureDetector;
    private Context context;
    
    public static interface OnTextClickListener {
        void onTextClick(View clickerTextView, String text, int x, int y);
    }
    
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            boolean result = false;
            Layout layout = getLayout();
            if (layout != null) {
                int x = ((int) event.getX());
                int y = ((int) event.getY());
                // Tap coordinates are relative to the view, but the layout starts inside the
                // padding, so padding is taken off first; these adjusted x and y are also what the
                // listener receives.
                if (getPaddingTop() > 0) {
                    y -= getPaddingTop();
                }
                if (getPaddingLeft() > 0) {
                    x -= getPaddingLeft();
                }

                int totalLength = getText().length();
                int line = layout.getLineForVertical(y);
                // getOffsetForHorizontal gives the nearest offset, which can be the one after the
                // tapped character. Example: with 20 px characters, a tap at x=35 gives offset 2,
                // starting at 40 px; since 40 > 35, index moves left to 1, the character spanning
                // 20 to 40 px.
                int index = layout.getOffsetForHorizontal(line, x);
                if (((int) layout.getPrimaryHorizontal(index)) > x) {
                    index = layout.getOffsetToLeftOf(index);
                }
                if (index < 0) {
                    index = 0;
                } else if (index > totalLength - 1) {
                    // A tap past the last character selects nothing and returns the default
                    // result.
                    return super.onSingleTapUp(event);
                }
                char seletedWord = getText().charAt(index);
                if (seletedWord >= '\u3007' && (seletedWord <= '\u3007' || seletedWord >= '\u3400')
                        && (seletedWord <= '\u4db5' || seletedWord >= '\u4e00')
                        && seletedWord <= '\u9fa5') {
                    String word = String.valueOf(seletedWord);
                    // The listener is non-null here because onTouchEvent only feeds the detector
                    // while one is set.
                    textClickListener.onTextClick(ClickerTextView.this, word, x, y);
                    result = true;
                }
            }
            return result;
        }
    }

    public ClickerTextView(Context context) {
        super(context);
        initGesture(context);
    }

    public ClickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture(context);
    }

    public ClickerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGesture(context);
    }

    private void initGesture(Context context) {
        this.context = context;
        setClickable(true);
        gestureDetector = new GestureDetector(this.context, new TapGestureListener());
    }
    
    /**
     * The parameter named context is the text and hides the field, so the color comes from
     * this.context. Only the first occurrence of each word is found, and the span covers one
     * character from there: for text "abcabc" and word "bc", only the 'b' at offset 1 is colored.
     */
    public void highlightWords(CharSequence context, List<String> words) {
        SpannableString spannable = new SpannableString(context);
        int color = this.context.getResources().getColor(R.color.text_gray_333333);
        for (String word : words) {
            int index = context.toString().indexOf(word, 0);
            if (index >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), index, index + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(spannable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (textClickListener == null) {
            return super.onTouchEvent(event);
        } else if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        this.textClickListener = listener;
    }
}
