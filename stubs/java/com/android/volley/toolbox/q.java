// Not part of Volley: the app's own small class that its build placed in Volley's toolbox package
// as q. An ImageLoader.ImageCache that keeps bitmaps in memory up to maxBytes, dropping the least
// recently used.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

public class q extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public q(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    public Bitmap a(String url) {
        return get(url);
    }

    public void a(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    public void a() {
        evictAll();
    }
}
