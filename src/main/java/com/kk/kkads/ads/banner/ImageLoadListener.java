/*
 * Once the ad image has been displayed, starts the owner's repeating dismiss timer and records a
 * show with code 201, which SplashAd2 reports under the own-ad "show" label.
 */
package com.kk.kkads.ads.banner;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.kk.kkads.loader.ImageLoader;

class ImageLoadListener implements ImageLoader.DisplayListener {
    final AdLoadListener owner;

    ImageLoadListener(AdLoadListener owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadComplete(ImageView destView, Bitmap bitmap, String url) {
        owner.owner.startTimer();
        owner. owner.recordShow(201);
    }
}
