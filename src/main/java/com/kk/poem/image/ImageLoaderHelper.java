/*
 * Loads remote images into views through Volley and rewrites image URLs so the server returns
 * thumbnails. A singleton, created lazily, keeps static loaders. One uses an in-memory bitmap
 * cache. One caches nothing and uses the main request queue. One caches nothing and uses a
 * separate secondary queue. Both queues come from RequestQueueHolder. Each display method creates
 * the queue, cache and loader it needs on its first call, so the only setup is getInstance, which
 * captures the application context. The two cache helpers do nothing until a display method has
 * created memoryCache.
 */
package com.kk.poem.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.kk.poem.view.CircleImageView;

public class ImageLoaderHelper {
  private static ImageLoaderHelper instance;

  /**
   * Loader with an in-memory bitmap cache, created by whichever cached display method runs first
   * and reused by the others.
   */
  private static ImageLoader cachedLoader;
  /**
   * Loaders built with NoImageCache: this one on the main queue, the next one on the secondary
   * queue.
   */
  private static ImageLoader noCacheLoader;
  private static ImageLoader secondaryNoCacheLoader;
  private static Context appContext;

  private static RequestQueue mainQueue;
  private static RequestQueue secondaryQueue;
  /**
   * Shared cache sized by 8 * 1024 * 1024, created on first use by the network, circle and resized
   * display methods; it stays null until then, so clearMemoryCache, putMemoryCache and
   * displayCircleImageFromCache have nothing to work on.
   */
  private static BitmapLruCache memoryCache;

  private ImageLoaderHelper(Context context) {
    // Keeps the application context rather than the one passed in, so the static field does not
    // hold an Activity alive.
    appContext = context.getApplicationContext();
  }

  /**
   * Only the first call's context is used; later calls return the same helper and ignore their
   * argument.
   */
  public static ImageLoaderHelper getInstance(Context context) {
    if (instance == null) {
      instance = new ImageLoaderHelper(context);
    }

    return instance;
  }

  /**
   * Appends the width-150 thumbnail query only to URLs that contain one of the listed host
   * strings, and only if the URL does not already end with it, so repeated calls give the same
   * result; null or empty input comes back unchanged.
   */
  public static String appendThumbnailSuffix(String imageUrl) {
    if (!TextUtils.isEmpty(imageUrl) && (imageUrl.contains("images-a.example")
        || imageUrl.contains("images-b.example")
        || imageUrl.contains("images-b.example"))) {
      String suffix = "?ips_thumbnail/0/w/150/";
      if (!imageUrl.endsWith(suffix)) {
        imageUrl = imageUrl + suffix;
      }
    }

    return imageUrl;
  }

  /**
   * Maps a view width to a thumbnail width: 240–479 gives 320, 480–639 gives 480, and anything
   * else leaves the URL unchanged. For example, width 300 turns "a.jpg" into
   * "a.jpg?ips_thumbnail/0/w/320/". Unlike appendThumbnailSuffix, there is no host check.
   */
  public static String appendThumbnailWidth(final String imageUrl, int imageWidth) {
    if (!TextUtils.isEmpty(imageUrl)) {
      int virtualWidth = 0;
      if (imageWidth >= 240 && imageWidth < 480) {
        virtualWidth = 320;
      } else if (imageWidth >= 480 && imageWidth < 640) {
        virtualWidth = 480;
      }

      StringBuilder widthString =
          new StringBuilder("?ips_thumbnail/0/w/").append(virtualWidth).append("/");
      if (virtualWidth != 0) {
        return imageUrl + widthString.toString();
      }
    }

    return imageUrl;
  }

  /**
   * Does nothing until a method that creates memoryCache has run.
   */
  public void clearMemoryCache() {
    if (memoryCache != null) {
      memoryCache.evictAll();
    }
  }

  public void putMemoryCache(final String key, final Bitmap bitmap) {
    // Ignores an empty key, a null bitmap or a recycled one, since a recycled bitmap could not be
    // drawn later from the cache.
    if (memoryCache != null && !TextUtils.isEmpty(key) && bitmap != null && !bitmap.isRecycled()) {
      memoryCache.putBitmap(key, bitmap);
    }
  }

  public void displayImage(final String url, final ImageView imageView,
      final int defaultDrawableRes) {
    // The queue comes from RequestQueueHolder, so all these methods and any other user of that
    // holder share one main queue; it is fetched once and then kept here.
    if (mainQueue == null) {
      mainQueue = RequestQueueHolder.getOrCreateMainQueue(appContext);
    }

    if (cachedLoader == null) {
      cachedLoader = new ImageLoader(mainQueue, new BitmapLruCache(8 * 1024 * 1024));
    }

    // The same resource serves as the placeholder while loading and as the image shown on error.
    ImageLoader.ImageListener listener =
        ImageLoader.getImageListener(imageView, defaultDrawableRes, defaultDrawableRes);

    cachedLoader.get(url, listener);
  }

  public void displayNetworkImage(final String url, final NetworkImageView imageView,
      final int defaultDrawableRes) {
    if (mainQueue == null) {
      mainQueue = RequestQueueHolder.getOrCreateMainQueue(appContext);
    }

    // The shared cache is created before the loader, so a loader built here uses memoryCache,
    // which putMemoryCache and displayCircleImageFromCache read.
    if (memoryCache == null) {
      memoryCache = new BitmapLruCache(8 * 1024 * 1024);
    }

    if (cachedLoader == null) {
      cachedLoader = new ImageLoader(mainQueue, memoryCache);
    }

    // Set before the URL so the view shows the placeholder while the request is pending.
    imageView.setDefaultImageResId(defaultDrawableRes);
    imageView.setImageUrl(url, cachedLoader);
  }

  public void displayCircleImage(final String url, final CircleImageView imageView,
      final int defaultDrawableRes) {
    if (mainQueue == null) {
      mainQueue = RequestQueueHolder.getOrCreateMainQueue(appContext);
    }

    if (memoryCache == null) {
      memoryCache = new BitmapLruCache(8 * 1024 * 1024);
    }

    if (cachedLoader == null) {
      cachedLoader = new ImageLoader(mainQueue, memoryCache);
    }

    imageView.setDefaultImageResId(defaultDrawableRes);
    imageView.setImageUrl(url, cachedLoader);
  }

  public void displayImageUncached(final String url, final ImageView imageView,
      final int defaultDrawableRes) {
    if (mainQueue == null) {
      mainQueue = RequestQueueHolder.getOrCreateMainQueue(appContext);
    }

    // Uses NoImageCache, which keeps nothing, instead of the 8 MB memory cache.
    if (noCacheLoader == null) {
      noCacheLoader = new ImageLoader(mainQueue, new NoImageCache());
    }

    ImageLoader.ImageListener listener =
        ImageLoader.getImageListener(imageView, defaultDrawableRes, defaultDrawableRes);

    noCacheLoader.get(url, listener);
  }

  public void displayNetworkImageUncached(final String url, final NetworkImageView imageView,
      final int defaultDrawableRes) {
    if (mainQueue == null) {
      mainQueue = RequestQueueHolder.getOrCreateMainQueue(appContext);
    }

    if (noCacheLoader == null) {
      noCacheLoader = new ImageLoader(mainQueue, new NoImageCache());
    }

    imageView.setDefaultImageResId(defaultDrawableRes);
    imageView.setImageUrl(url, noCacheLoader);
  }

  public void displayCircleImageFromCache(final String url, final CircleImageView imageView,
      final int defaultDrawableRes) {
    // Never goes to the network. Shows the placeholder first, then swaps in the bitmap stored
    // under the raw URL key if memoryCache holds one that is not recycled. On a miss, or before
    // the cache exists, the placeholder stays.
    imageView.setImageResource(defaultDrawableRes);

    Bitmap bitmap = null;
    if (memoryCache != null) {
      bitmap = memoryCache.getBitmap(url);
    }

    if (bitmap != null && !bitmap.isRecycled()) {
      imageView.setImageBitmap(bitmap);
    }
  }

  /**
   * Uses the separate queue built with its own HurlStack, so these loads do not share the main
   * queue.
   */
  public void displayImageSecondary(final String url, final ImageView imageView,
      final int defaultDrawableRes) {
    if (secondaryQueue == null) {
      secondaryQueue = RequestQueueHolder.getOrCreateSecondaryQueue(appContext);
    }

    // This loader also keeps no bitmaps in memory between calls.
    if (secondaryNoCacheLoader == null) {
      secondaryNoCacheLoader = new ImageLoader(secondaryQueue, new NoImageCache());
    }

    ImageLoader.ImageListener listener =
        ImageLoader.getImageListener(imageView, defaultDrawableRes, defaultDrawableRes);

    secondaryNoCacheLoader.get(url, listener);
  }

  public void displayNetworkImageSecondary(final String url, final NetworkImageView imageView,
      final int defaultDrawableRes) {
    if (secondaryQueue == null) {
      secondaryQueue = RequestQueueHolder.getOrCreateSecondaryQueue(appContext);
    }

    if (secondaryNoCacheLoader == null) {
      secondaryNoCacheLoader = new ImageLoader(secondaryQueue, new NoImageCache());
    }

    imageView.setDefaultImageResId(defaultDrawableRes);
    imageView.setImageUrl(url, secondaryNoCacheLoader);
  }

  public void displayImageResized(final String url, final ImageView imageView,
      final int defaultDrawableRes) {
    if (mainQueue == null) {
      mainQueue = RequestQueueHolder.getOrCreateMainQueue(appContext);
    }

    if (memoryCache == null) {
      memoryCache = new BitmapLruCache(8 * 1024 * 1024);
    }

    if (cachedLoader == null) {
      cachedLoader = new ImageLoader(mainQueue, memoryCache);
    }

    // The placeholder is set only for a positive resource id, since 0 means none.
    if (defaultDrawableRes > 0) {
      imageView.setImageResource(defaultDrawableRes);
    }

    // With an error resource of 0, Volley leaves the view unchanged on failure, so the placeholder
    // remains.
    ImageLoader.ImageListener listener =
        ImageLoader.getImageListener(imageView, defaultDrawableRes, 0);

    // An empty URL sends no request. The view's current width and height cap the decoded size; if
    // the view has not been laid out yet both are 0, which Volley treats as no limit.
    if (!TextUtils.isEmpty(url)) {
      cachedLoader.get(url, listener, imageView.getWidth(), imageView.getHeight());
    }
  }
}
