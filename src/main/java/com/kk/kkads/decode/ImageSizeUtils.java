/*
 * Works out the pixel size an ImageView offers for a decoded bitmap, using the first usable value
 * in a fixed order. It tries the measured size unless the layout param is wrap_content, then the
 * raw layout param value, then the view's max width or height read by reflection. A null view gets
 * the fixed defaults of 720 by 96 instead.
 */
package com.kk.kkads.decode;

import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class ImageSizeUtils {
    private static int defaultWidth = 720;
    private static int defaultHeight = 96;
    public static int getViewWidth(ImageView imageView) {
        int width = 0;
        if (imageView != null) {
            ViewGroup.LayoutParams layoutParams  = imageView.getLayoutParams();
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, and in that case the measured width is
            // skipped.
            if (layoutParams != null && layoutParams.width != -2) {
                //如果控件的宽度不是由内容决定的
                width = imageView.getWidth();
            }
            // Negative layout values such as -1 (MATCH_PARENT) stay at or below 0 and fall through
            // to the reflection step.
            if (width <= 0 && layoutParams != null) {
                //view 不能测量自己的宽度：excatly时等于控件宽度，其他情况，宽度可能为 0
                width = layoutParams.width;
            }
            if (width <= 0) {//Usable only if developer explicitly call setMaxWidth()
                width = getMaxFieldValue(imageView, "mMaxWidth");
            }
        } else {
            width = defaultWidth;
        }
        return width;
    }

    /**
     * 通过反射获取字段值
     */
    private static int getMaxFieldValue(ImageView imageView, String fieldName) {
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int value = (Integer) field.get(imageView);
            if (value > 0 && value < Integer.MAX_VALUE) {
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same fallback order as getViewWidth, using the height fields and a default of 96 for a null
     * view.
     */
    public static int getViewHeight(ImageView imageView) {
        int height = 0;
        if (imageView != null) {
            ViewGroup.LayoutParams layoutParams  = imageView.getLayoutParams();
            if (layoutParams != null && layoutParams.height != -2) {
                //如果控件的高度不是由内容决定的
                height = imageView.getHeight();
            }
            if (height <= 0 && layoutParams != null) {
                //view 不能测量自己的高度：excatly时等于控件高度，其他情况，高度可能为 0
                height = layoutParams.height;
            }
            if (height <= 0) {//Usable only if developer explicitly call setMaxHeight()
                height = getMaxFieldValue(imageView, "mMaxHeight");
            }
        } else {
            height = defaultHeight;
        }
        return height;
    }

}
