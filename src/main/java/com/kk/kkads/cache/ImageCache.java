package com.kk.kkads.cache;

import android.graphics.Bitmap;

import com.kk.kkads.request.ImageRequest;

/**
 * Keeps loaded images by their request's cache key.
 */
public interface ImageCache {
    Bitmap getBitmap(ImageRequest imageRequest);

    void putBitmap(ImageRequest imageRequest, Bitmap bitmap);

    void removeBitmap(ImageRequest imageRequest);
}
