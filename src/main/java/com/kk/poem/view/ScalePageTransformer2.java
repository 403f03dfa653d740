/*
 * Scales ViewPager pages as they scroll. A page shrinks linearly with its distance from the centre
 * but no further than the given scale, and pages outside -1..1 keep whatever scale they had.
 */
package com.kk.poem.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer2 implements ViewPager.PageTransformer {
    private float scale;

    public ScalePageTransformer2(float scale) {
        this.scale = scale;
    }

    @Override
    public void transformPage(View page, float position) {
        // With scale 0.8, position -0.1 gives 0.9; -0.5 lies at or below -0.2 and gives 0.8; 0
        // gives 1.
        if (position >= -1 && position <= 0) {
            if (position > scale - 1) {
                page.setScaleX(1 + position);
                page.setScaleY(1+position);
            } else {
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        } else if (position > 0 && position <= 1) {
            if (position < 1 - scale) {
                page.setScaleX(1 - position);
                page.setScaleY(1-position);
            } else {
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        }
    }
}
