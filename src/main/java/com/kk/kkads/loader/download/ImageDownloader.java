package com.kk.kkads.loader.download;

import com.kk.kkads.request.ImageRequest;

/**
 * The order in which the image loader's queue hands out its requests (ImageRequest.compareTo).
 */
public interface ImageDownloader {
    /**
     * Same sign rule as Comparator.compare: negative puts a before b, zero means equal, positive
     * puts a after b.
     */
    int compare(ImageRequest a, ImageRequest b);
}
