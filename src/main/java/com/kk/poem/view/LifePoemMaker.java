/*
 * Life-themed poem maker whose only override, drawDate, calls the superclass version, so its
 * drawing matches AbstractMakePoem's.
 */
package com.kk.poem.view;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.kk.poem.util.ResourceIdFinder;

/**
 * 生活类诗词图片
 */
public class LifePoemMaker extends AbstractMakePoem {
    private static final String TAG = "MakePoemLife";

    public LifePoemMaker(Resources resources, ResourceIdFinder source) {
        super(resources, source);
    }

    @Override
    public void drawDate(Bitmap bitmap) {
        super.drawDate(bitmap);
    }
}
