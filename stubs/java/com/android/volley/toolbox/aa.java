// Not part of Volley: the app's own small class that its build placed in Volley's toolbox package
// as aa. An ImageLoader.ImageCache that keeps nothing, for loaders that always fetch.
package com.android.volley.toolbox;

import android.graphics.Bitmap;

public class aa implements ImageLoader.ImageCache {
    @Override
    public Bitmap getBitmap(String url) {
        return null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
    }
}
