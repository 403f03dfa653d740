package com.kk.poem.image;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/** An ImageLoader.ImageCache that keeps nothing, for loaders that always fetch. */
public class NoImageCache implements ImageLoader.ImageCache {
    @Override
    public Bitmap getBitmap(String url) {
        // Always a miss, so ImageLoader fetches every image.
        return null;
    }

    /**
     * The bitmap is dropped.
     */
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
    }
}
