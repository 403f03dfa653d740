package com.kk.poem.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base for ViewPager page transformers. Unless isPlainPage() is true, each page is held in place
 * against the pager's own sliding before onTransform moves it.
 */
public abstract class PageTransformerBase implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        // Cancels the pager's own offset: at position 1 the page is moved by -width, so it stays
        // where position 0 would put it.
        view.setTranslationX(isPlainPage() ? 0f : -view.getWidth() * position);
        // Runs after the translation above, so a subclass can replace or add to it.
        onTransform(view, position);
    }

    public boolean isPlainPage() {
        return false;
    }

    /**
     * Returns val, but never less than min.
     */
    protected static float clamp(float val, float min) {
        return val < min ? min : val;
    }
}
