/*
 * Represents one display call. It holds the url, its md5 cache key, optional display options, the
 * listener and a soft reference to the target view, and it tags the view with the url so that a
 * later result can be checked against it. Ordering in the priority queue is delegated to the
 * configured ImageDownloader. Equality and hashing use only the sequence number and that
 * downloader.
 */
package com.kk.kkads.request;

import android.widget.ImageView;

import com.kk.kkads.config.DisplayOptions;
import com.kk.kkads.loader.ImageLoader;
import com.kk.kkads.loader.download.ImageDownloader;
import com.kk.kkads.util.CommonUtil;

import java.lang.ref.SoftReference;

/**
 * 用户每调用一次 ImageLoader.display(...) 就会生成一个图片加载的请求，
 * 实体就是当前类。
 * 重要属性 imageView、imageUrl
 *
 */
public class ImageRequest implements Comparable {
    private int sequence;//请求序号
    private String uri;//加载的图片的 url
    private DisplayOptions options;//显示加载中、失败时的图片
    private String cacheKey;//缓存图片的唯一标识
    private SoftReference<ImageView> imageViewRef;//软引用
    public ImageLoader.DisplayListener listener;//显示完成后的回调

    /**
     * Read from the singleton when the request is built, so ImageLoader.init must have run before
     * this point.
     */
    private ImageDownloader comparator = ImageLoader.getInstance()
            .getConfig()
            .getDownloader();

    public ImageRequest(ImageView imageView, String uri, DisplayOptions options, ImageLoader.DisplayListener listener) {
        this.imageViewRef = new SoftReference<ImageView>(imageView);
        // imageView must be non-null, since calling setTag on null throws before the request
        // exists.
        imageView.setTag(uri);//显示时据此检查 ImageView 是否已被复用
        this.uri = uri;
        this.cacheKey = CommonUtil.md5(uri);
        if (options != null) {
            this.options = options;
        }
        this.listener = listener;
    }
    public int getSequence() {
        return sequence;
    }

    public int comparePriority(ImageRequest other) {
        // The arguments are swapped, so the order is the reverse of what the downloader's compare
        // gives for (this, other).
        return comparator.compare(other, this);
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public ImageView getImageView() {
        //软引用持有，可能已被回收而返回 null
        return imageViewRef.get();
    }

    public String getUri() {
        return uri;
    }

    @Override
    public int compareTo(Object other) {
        return comparePriority((ImageRequest)other);
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public DisplayOptions getOptions() {
        return options;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageRequest that = (ImageRequest) o;

        // The sequence is assigned in RequestQueue.enqueue, so before that every request has 0,
        // and two fresh requests with the same downloader compare equal.
        if (sequence != that.sequence) return false;
        if (comparator != null ? !comparator.equals(that.comparator) : that.comparator != null)
            return false;

        return true;
    }

    public ImageDownloader getComparator() {
        return comparator;
    }

    @Override
    public int hashCode() {
        int result = comparator != null ? comparator.hashCode() : 0;
        result = 31 * result + sequence;
        return result;
    }
}
