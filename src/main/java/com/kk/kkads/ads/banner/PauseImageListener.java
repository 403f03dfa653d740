package com.kk.kkads.ads.banner;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.kk.kkads.loader.ImageLoader;

/**
 * Told when the pause ad's image has loaded. Nothing more is due then: the image stays hidden
 * until the host calls showPause, which reports the show.
 */
class PauseImageListener implements ImageLoader.DisplayListener {
    final PauseAdLoadCallback callback;

    PauseImageListener(PauseAdLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Kept empty: the image stays hidden until showPause, and the show is reported there rather
     * than on load.
     */
    @Override
    public void onLoadComplete(ImageView imageView, Bitmap bitmap, String imageUri) {
    }
}
