package com.kk.poem.app.share;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * The RESULT_ constants are the Message.what values that implementations pass to their result
 * handlers.
 */
public interface ShareTarget {

    public static final int RESULT_FAILED = 0;

    public static final int RESULT_SUCCESS = 1;

    public static final int RESULT_CANCEL = 2;

    /**
     * 处理activity的返回结果
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent);

    /**
     * 分享图片
     * @param imageUrl 图片地址
     */
    public void shareImageUrl(String imageUrl);

    /**
     *  分享图片
     * @param bitmap 图片
     */
    public void shareBitmap(Bitmap bitmap);

    /**
     * 自定义分享
     * @param title 标题
     * @param description 描述
     * @param shareObject 图片网址或者bitmap对象
     * @param url 链接网址
     */
    public void share(String title, String description, Object shareObject, String url);
}
