/*
 * Decodes the file that a NetworkImageLoader downloaded for one request, found by the request's
 * cache key. decodeSampled calls decode twice on that same path, first for bounds and then for
 * pixels.
 */
package com.kk.kkads.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.kk.kkads.decode.BitmapDecoder;
import com.kk.kkads.request.ImageRequest;

class FileBitmapDecoder extends BitmapDecoder {
    final NetworkImageLoader networkImageLoader;
    final ImageRequest request;

    FileBitmapDecoder(NetworkImageLoader networkImageLoader, ImageRequest request) {
        this.networkImageLoader =  networkImageLoader;
        this.request = request;
    }

    @Override
    public Bitmap decode(BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(networkImageLoader.getCacheFile(request.getCacheKey()).getAbsolutePath(), options);
    }
}
