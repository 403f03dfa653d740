/*
 * Provides the common final stage for every image source. A subclass turns a request into a bitmap
 * in decodeBitmap, then load posts the result to the ImageView's message queue so that
 * displayBitmap runs on the view's thread. displayBitmap sets the bitmap only if the view's tag
 * still equals the request's uri, shows the failure image when decoding returned null, and then
 * notifies the request's listener. The memory cache and display options are read from the
 * ImageLoader singleton when an instance is constructed, so ImageLoader.init must have run first.
 */
package com.kk.kkads.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.kk.kkads.cache.ImageCache;
import com.kk.kkads.config.DisplayOptions;
import com.kk.kkads.request.ImageRequest;

/**
 * 对于同一张图片，我们可能会通过 网络、Assets、Drawable等需要不同操作的手段去加载显示，
 * 但是最终还是要缓存和显示的，故在这统一处理
 *
 */
public abstract class BaseImageLoader implements ImageLoadTarget {
    /**
     * Captured at construction; getInstance throws if ImageLoader has not been initialised.
     */
    private ImageCache memoryCache = ImageLoader.getInstance()
            .getConfig()
            .getMemoryCache();

    /**
     * 获取文件流，将它转换为 bitmap 返回给父类，父类处理显示
     */
    protected abstract Bitmap decodeBitmap(ImageRequest request);

    /**
     * 通过 DisplayOptions 显示加载中的图片
     */
    protected void showLoadingImage(ImageRequest request) {
        if (hasLoadingImage()) {
            final ImageView imageView = request.getImageView();
            if (imageView != null) {
                // Posted so that the resource is set on the view's thread even when this is called
                // from a dispatcher thread.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageResource(options.loadingImageId);
                    }
                });
            }
        }
    }

    @Override
    public void load(ImageRequest imageRequest) {
        //将输入流转换为 bitmap
        Bitmap bitmap = decodeBitmap(imageRequest);

        //显示加载后的图片
        setBitmapOnView(imageRequest, bitmap);
    }

    /**
     * 将成功加载的 bitmap 设置到 ImageView 上，并执行回调函数[如果有的话]
     */
    final void displayBitmap(ImageRequest imageRequest, Bitmap bitmap) {
        ImageView imageView = imageRequest.getImageView();
        // The tag check drops results for a view that has since been given another uri, as happens
        // when rows in a list are reused.
        if (bitmap != null &&
                imageView.getTag().equals(imageRequest.getUri())) {
            //将结果 bitmap 设置给 ImageView
            imageView.setImageBitmap(bitmap);
        }
        // -1 means no failure image is configured.
        if (bitmap == null && options != null && options.failedImageId != -1) {
            imageView.setImageResource(options.failedImageId);
        }

        //通知加载任务完成的监听器，如果有的话
        if (imageRequest.listener != null) {
            imageRequest.listener.onLoadComplete(imageView, bitmap, imageRequest.getUri());
        }
    }

    /**
     * These are the loader-wide options from the config, not the per-request options that were
     * passed to ImageRequest.
     */
    DisplayOptions options = ImageLoader.getInstance()
            .getConfig()
            .getDisplayOptions();

    /**
     * 是否有 加载中时的 Loading 图片
     */
    protected boolean hasLoadingImage() {
        // Ids of 0 or below count as no loading image.
        return options != null && options.loadingImageId > 0;
    }

    /**
     * 缓存已经读取到的 bitmap
     */
    private void cacheBitmap(ImageRequest imageRequest, Bitmap bitmap) {
        if (imageRequest != null && bitmap != null) {
            synchronized(BaseImageLoader.class) {
                memoryCache.putBitmap(imageRequest, bitmap);
            }
        }
    }

    /**
     * 在 ImageView 的消息队列中显示 bitmap
     */
    protected void setBitmapOnView(ImageRequest imageRequest, Bitmap bitmap) {
            final ImageView imageView = imageRequest.getImageView();
            // If the soft reference has been cleared, the result is dropped and the listener is
            // never called.
            if (imageView != null) {
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        displayBitmap(imageRequest, bitmap);
                    }
                });
            }
    }

}
