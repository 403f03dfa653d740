package com.kk.kkads.loader;

import com.kk.kkads.request.ImageRequest;

/**
 * A loader for the images of one uri scheme.
 */
public interface ImageLoadTarget {
    /**
     * Handles one request. LoaderRegistry picks the target by the scheme of the request's uri.
     */
    void load(ImageRequest imageRequest);
}
