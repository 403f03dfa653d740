/*
 * Turns the pause ad's load response into state on PauseAd. A missing view, a null response or a
 * status other than 200 become errors 101, 102 and 104. An empty item list with fillType 1 swaps
 * the panel for an interstitial; an empty list passes on the server's error, or reports 105 when
 * there is none. Otherwise the first item is taken and its image is loaded into the panel for
 * PauseImageListener.
 */
package com.kk.kkads.ads.banner;

import android.view.View;

import com.kk.kkads.util.AdLoader;
import com.kk.kkads.config.LoaderConfig;
import com.kk.kkads.loader.ImageLoader;

class PauseAdLoadCallback implements AdLoader.AdLoadCallback {
    final PauseAd pauseAd;

    PauseAdLoadCallback(PauseAd pauseAd) {
        this.pauseAd = pauseAd;
    }

    @Override
    public void onAdResponse(int statusCode, AdLoader.AdResponse response) {
        if (pauseAd.container == null || pauseAd.root == null || pauseAd.image == null) {
            pauseAd.reportError(101);
        } else if (response == null) {
            pauseAd.reportError(102);
        } else if (statusCode != 200) {
            pauseAd.reportError(104);
        } else {
            pauseAd.statsTracker.setReqId(response.reqId);
            if (response.items == null || response.items.size() == 0) {
                if (response.fillType == 1) {
                    pauseAd.getInterstitial();
                    // Removing the panel and nulling root makes showPause take the interstitial
                    // path from then on.
                    pauseAd.container.removeView(pauseAd.root);
                    pauseAd.root = null;
                } else if (response.error == null) {
                    pauseAd.reportError(105);
                } else {
                    pauseAd.root.setVisibility(View.GONE);
                    pauseAd.statsTracker.setAdsId(-1);
                    pauseAd.dispatchEvent(response.error);
                }
            } else {
                pauseAd.adItem = response.items.get(0);
                pauseAd.statsTracker.setAdsId(pauseAd.adItem.adsId);
                ImageLoader.init(new LoaderConfig.Builder().build()).display(pauseAd.image, pauseAd.adItem.imageUrl, new PauseImageListener(this));
            }
        }
    }
}
