/*
 * Decodes a bitmap in two passes so that it fits a target view size. The first decode, with
 * inJustDecodeBounds set, only fills the raw dimensions into the options, and computeSampleSize
 * turns those into a subsampling factor. The second decode then returns the downscaled pixels.
 * Subclasses supply the actual source through decode, which must read the same data and honour the
 * same options object on both calls.
 */
package com.kk.kkads.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public abstract class BitmapDecoder {
    /**
     * 计算大图片的缩放因子
     */
    private void computeSampleSize(BitmapFactory.Options options,
                               int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;
        int inSampleSize = 1;

        // Only scales down: an image already within both limits keeps a factor of 1. Example: a
        // 2000x1000 image for a 720x96 view gives round(2000/720)=3 and round(1000/96)=10, so the
        // factor is 10.
        if (rawHeight > reqHeight || rawWidth > reqWidth) {
            final int halfHeight = Math.round((float) rawHeight / (float) reqHeight);
            final int halfWidth = Math.round((float) rawWidth / (float) reqWidth);

            // 取宽高缩放比中较大的一个
            inSampleSize = Math.max(halfHeight, halfWidth);
        }

        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Must be reset to false, or the second decode would again return only bounds and no
        // pixels.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

    }

    /**
     * 把输入流转换为 bitmap
     */
    public abstract Bitmap decode(BitmapFactory.Options options);

    public Bitmap decodeSampled(int viewWidth, int viewHeight) {
        Log.e("ADS", "BitmapDecoder -- decodeBitmap["+new Throwable().getStackTrace()[0].getLineNumber()+"]  : " + viewWidth + " " + viewHeight);
        //读取大图时，生成bitmap会内存溢出，需要处理，对bitmap进行适当的缩放
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);//该操作使得 options.out... 被赋值上

        //计算合适的缩放大小的因子
        computeSampleSize(options, viewWidth, viewHeight);
        return decode(options);
    }
}
