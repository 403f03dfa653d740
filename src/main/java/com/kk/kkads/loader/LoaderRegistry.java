package com.kk.kkads.loader;

import android.graphics.Bitmap;

import com.kk.kkads.request.ImageRequest;

/**
 * Gives the loader for a uri scheme: http and https load from the network; any other scheme (or
 * none) loads nothing, so the request ends with no bitmap. Loaders are made on first use, once
 * ImageLoader.init has run, because they read its config.
 */
public class LoaderRegistry {
    private static final LoaderRegistry instance = new LoaderRegistry();
    private ImageLoadTarget networkLoader;
    private ImageLoadTarget nullLoader;

    public static LoaderRegistry getInstance() {
        return instance;
    }

    /**
     * synchronized, so threads that ask at the same time still share a single loader of each kind.
     */
    public synchronized ImageLoadTarget getLoader(String scheme) {
        // The scheme is compared case-sensitively. "HTTP" therefore falls through to the loader
        // that yields no bitmap.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            if (networkLoader == null) {
                networkLoader = new NetworkImageLoader();
            }
            return networkLoader;
        }
        if (nullLoader == null) {
            nullLoader = new BaseImageLoader() {
                @Override
                protected Bitmap decodeBitmap(ImageRequest request) {
                    return null;
                }
            };
        }
        return nullLoader;
    }
}
