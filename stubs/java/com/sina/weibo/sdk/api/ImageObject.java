// Stand-in for the Weibo SDK's ImageObject: the image of a share (b = setImageObject).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap image;

    public void b(Bitmap bitmap) {
        image = bitmap;
    }
}
