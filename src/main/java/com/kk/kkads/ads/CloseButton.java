package com.kk.kkads.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The mark in the banner's bottom-right corner that tells the image is an ad ("广告"). It takes no
 * clicks, so a click on it reaches the banner; the banner is closed with its CircleView.
 */
public class CloseButton extends TextView {

    public CloseButton(Context context) {
        super(context);
        setText("\u5e7f\u544a");
        // The size is in dp, so the mark keeps the same physical size on screens of any density.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        setTextColor(Color.WHITE);
        // Translucent black (ARGB alpha 0x4C) behind the white text keeps the mark readable over
        // any image.
        setBackgroundColor(0x4C000000);
        setClickable(false);
    }
}
