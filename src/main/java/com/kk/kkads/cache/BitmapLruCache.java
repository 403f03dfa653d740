package com.kk.kkads.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The LRU map of BitmapMemoryCache: entries are measured in KB, like its maximum size.
 */
class BitmapLruCache extends LruCache<String, Bitmap> {
    final BitmapMemoryCache owner;

    BitmapLruCache(BitmapMemoryCache owner, int maxKb) {
        super(maxKb);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Pixel bytes divided by 1024, rounded down. For example, 400 row bytes × 300 rows =
        // 120000 bytes, which counts as 117 KB.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }
}
