package com.kk.kkads.ads.banner;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.kk.kkads.loader.ImageLoader;

/**
 * Starts the own countdown only once the image is on screen, so a failed image load never starts
 * the timer or reports a show.
 */
class ImageLoadCallback implements ImageLoader.DisplayListener {
    final SplashAdLoadCallback callback;

    ImageLoadCallback(SplashAdLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLoadComplete(ImageView view, Bitmap bitmap, String url) {
        this.callback.splashAd.reportShown(201);
        this.callback.splashAd.startCountdown();
    }
}
