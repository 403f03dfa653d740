/*
 * Keeps bitmaps in an in-memory LRU map keyed by each ImageRequest's cache key, so a repeated
 * request can be answered from memory.
 */
package com.kk.kkads.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.kk.kkads.request.ImageRequest;

public class BitmapMemoryCache implements ImageCache {
    private LruCache<String, Bitmap> cache;

    public BitmapMemoryCache() {
        // One eighth of the free heap counted in KiB, e.g. 64 MiB free gives 8192; it is clamped
        // to 1 because LruCache rejects a maximum size of zero.
        int size = (int) (Runtime.getRuntime().freeMemory() / 1024 / 8);
        if(size < 1) {
            size = 1;
        }
        cache = new BitmapLruCache(this, size);
    }

    @Override
    public Bitmap getBitmap(ImageRequest imageRequest) {
        return cache.get(imageRequest.getCacheKey());
    }

    @Override
    public void putBitmap(ImageRequest imageRequest, Bitmap bitmap) {
        cache.put(imageRequest.getCacheKey(), bitmap);
    }

    @Override
    public void removeBitmap(ImageRequest imageRequest) {
        cache.remove(imageRequest.getCacheKey());
    }
}
