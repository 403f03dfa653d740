package com.kk.kkads.loader.download;

import com.kk.kkads.request.ImageRequest;

/**
 * Orders requests by their sequence number. ImageRequest compares with its arguments swapped, so
 * the newest request is loaded first.
 */
public class DefaultImageDownloader implements ImageDownloader {

    @Override
    public int compare(ImageRequest a, ImageRequest b) {
        // Positive when a has the larger sequence. For example, sequences 7 and 3 give 4.
        return a.getSequence() - b.getSequence();
    }
}
