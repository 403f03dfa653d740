package com.kk.kkads.ads.banner;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.kk.kkads.loader.ImageLoader;

/**
 * Told when banner image B has loaded. Nothing more is due then: switchImage has already shown
 * the image's slot and reported the show.
 */
class ImageBDisplayListener implements ImageLoader.DisplayListener {
    final BannerAd bannerAd;

    ImageBDisplayListener(BannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    /**
     * Kept empty: by the time loading finishes, switchImage has already made the slot visible and
     * reported the show.
     */
    @Override
    public void onLoadComplete(ImageView imageView, Bitmap bitmap, String imageUri) {
    }
}
