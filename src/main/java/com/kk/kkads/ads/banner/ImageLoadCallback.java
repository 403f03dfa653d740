package com.kk.kkads.ads.banner;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.kk.kkads.loader.ImageLoader;

/**
 * Reports the show and starts the own countdown once the image load has ended; a failed load ends
 * here too (with no bitmap), so the splash still counts down and ends.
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
