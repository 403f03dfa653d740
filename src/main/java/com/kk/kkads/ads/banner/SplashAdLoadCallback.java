/*
 * Chooses the splash path from the load response. A missing container, a null response or a status
 * other than 200 become errors 101, 102 and 104. An empty item list with fillType 1 hands over to
 * the SplashAD SDK; an empty list passes on the server's error, or reports 105 when there is none.
 * Otherwise the first item is drawn into the container, and ImageLoadCallback starts the show and
 * the countdown when the image load ends.
 */
package com.kk.kkads.ads.banner;

import android.view.View;
import android.widget.ImageView;

import com.kk.kkads.util.AdLoader;
import com.kk.kkads.config.LoaderConfig;
import com.kk.kkads.loader.ImageLoader;

class SplashAdLoadCallback implements AdLoader.AdLoadCallback {
    final SplashAd splashAd;

    SplashAdLoadCallback(SplashAd splashAd) {
        this.splashAd = splashAd;
    }

    @Override
    public void onAdResponse(int statusCode, AdLoader.AdResponse response) {
        if (this.splashAd.container == null) {
            this.splashAd.reportError(101);
        } else if (response == null) {
            this.splashAd.reportError(102);
        } else if (statusCode != 200) {
            this.splashAd.reportError(104);
        } else {
            this.splashAd.statsTracker.setReqId(response.reqId);
            if (response.items == null || response.items.size() == 0) {
                if (response.fillType == 1) {
                    this.splashAd.showSplash();
                } else if (response.error == null) {
                    this.splashAd.reportError(105);
                } else {
                    this.splashAd.statsTracker.setAdsId(-1);
                    this.splashAd.dispatchEvent(response.error);
                }
            } else {
                this.splashAd.adItem = response.items.get(0);
                this.splashAd.statsTracker.setAdsId(this.splashAd.adItem.adsId);
                ImageView imageView = this.splashAd.createImageView(this.splashAd.activityRef.get(), -1, -1);
                this.splashAd.container.addView(imageView);
                // The container is shown before the image arrives, so the splash area is already
                // visible while the image loads.
                this.splashAd.container.setVisibility(View.VISIBLE);
                ImageLoader.init(new LoaderConfig.Builder().build()).display(imageView, this.splashAd.adItem.imageUrl, new ImageLoadCallback(this));
            }
        }
    }
}
