/*
 * Scales and shifts each pager page by its position: pages at positive positions stay at scale 1
 * and shift right by width × position, while others scale by |1 + position| through clamp with
 * 0.5.
 */
package com.kk.poem.view;

import android.view.View;

public class ScalePageTransformer extends PageTransformerBase {

    @Override
    protected void onTransform(View view, float position) {
        final float height = view.getHeight();
        final float width = view.getWidth();
        final float scale = clamp(position > 0 ? 1.0f : Math.abs(1.0f + position), 0.5f);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(width * 0.5f);
        view.setPivotY(height * 0.5f);
        // Example: position -0.4 passes 0.6 to clamp, and the page shifts right by width × 0.4 ×
        // 0.25 = 0.1 × width.
        view.setTranslationX(position > 0 ? width * position : -width * position * 0.25f);
    }
}
