package com.kk.kkads.config;

/**
 * How the image loader shows an image: the resource shown while loading (none unless above 0),
 * the one shown when loading fails (none when -1), and the display size.
 */
public class DisplayOptions {
    /**
     * With the defaults no image is shown at all: a loadingImageId of 0 is not above 0, and
     * failedImageId is -1.
     */
    public int loadingImageId;
    public int failedImageId = -1;
    public int width;
    public int height;
}
