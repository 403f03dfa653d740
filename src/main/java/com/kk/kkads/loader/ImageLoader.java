/*
 * Serves as the process-wide entry point. init builds the single instance from a LoaderConfig and
 * starts a RequestQueue with the configured number of dispatcher threads. After that, each display
 * call wraps a view and url in an ImageRequest and enqueues it. Other classes read shared settings
 * through getInstance().getConfig(), so init must come before any request or loader is created.
 */
package com.kk.kkads.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.kk.kkads.config.DisplayOptions;
import com.kk.kkads.config.LoaderConfig;
import com.kk.kkads.request.ImageRequest;
import com.kk.kkads.request.RequestQueue;

public class ImageLoader {

    private volatile static ImageLoader instance = null;
    private RequestQueue requestQueue;
    private LoaderConfig config;

    private ImageLoader() {

    }

    private ImageLoader(LoaderConfig config) {
        this.config = config;
        this.requestQueue = new RequestQueue(this.config.getThreadCount());
        this.requestQueue.start();
    }

    public static ImageLoader getInstance() {
        // Unlike init, this never creates an instance, so calling it before init throws.
        if (instance == null) {
            throw new UnsupportedOperationException("没有初始化");
        }
        return instance;
    }

    public static ImageLoader init(LoaderConfig config) {
        // Uses double-checked locking on the volatile field. A later call with a different config
        // is ignored and returns the first instance.
        if (instance == null) {
            synchronized(ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(config);
                }
            }
        }
        return instance;
    }

    /**
     * 加载图片！！！对外的一个一个操作
     */
    public void display(ImageView imageView, String imageUrl) {
        display(imageView, imageUrl, null, null);
    }

    public void display(ImageView imageView, String imageUrl, DisplayListener listener) {
        ImageRequest imageRequest = new ImageRequest(imageView, imageUrl, null, listener);
        this.requestQueue.enqueue(imageRequest);
    }
    public void display(ImageView imageView, String imageUrl, DisplayOptions options, DisplayListener listener) {
        ImageRequest imageRequest = new ImageRequest(imageView, imageUrl, options, listener);
        this.requestQueue.enqueue(imageRequest);
    }

    public interface DisplayListener {
        public void onLoadComplete(ImageView imageView, Bitmap bitmap, String imageUri);
    }
    public LoaderConfig getConfig() {
        return config;
    }
}
