/*
 * Callback for the splash ad request. It turns the server's answer into one of three results on
 * the owning SplashAd2: an error report, a fallback to an interstitial ad, or a full-screen image
 * view added to the owner's container. It writes straight into the owner's package-private fields
 * (statsTracker, adData, adLayout, adImage). Image loading goes to ImageLoader with an
 * ImageLoadListener, which starts the dismiss timer once the picture is shown.
 */
package com.kk.kkads.ads.banner;

import android.view.ViewGroup;

import com.kk.kkads.config.LoaderConfig;
import com.kk.kkads.loader.ImageLoader;
import com.kk.kkads.util.AdLoader;

class AdLoadListener  implements AdLoader.AdLoadCallback{
    final SplashAd2 owner;

    AdLoadListener(SplashAd2 owner) {
        this.owner = owner;
    }

    @Override
    public void onAdResponse(int errcode, AdLoader.AdResponse response) {
        // The checks run in a fixed order, so a missing container is reported as 101 even when the
        // response is also null or failed.
        if (owner.adContainer == null) {
            owner.reportError(101);
            return;
        }

        if (response == null) {
            owner.reportError(102);
            return;
        }

        if (errcode != 200) {
            owner.reportError(104);
            return;
        }

        // The request id is stored before the item check, so the empty-fill reports below still
        // carry it.
        owner.statsTracker.setReqId(response.reqId);

        if (response.items == null || response.items.size() == 0) {
            // When there are no items and fillType is 1, the interstitial path is taken instead of
            // reporting an error.
            if (response.fillType == 1) { // gdt
                owner.loadInterstitial();
            } else {
                if (response.error == null) {
                    owner.reportError(105);
                } else {
                    // An adsId of -1 marks that no ad item was chosen before the server's own
                    // error is forwarded.
                    owner.statsTracker.setAdsId(-1);
                    owner.handleStartResult(response.error);
                }
            }
            return;
        }

        // Only the first item is used; any other items in the list are ignored.
        owner.adData = response.items.get(0);
        owner.statsTracker.setAdsId(owner.adData.adsId);

        owner. adLayout =  owner.createCenteredContainer(owner.activityRef.get());

        owner.adImage =owner. createImageView(owner.activityRef.get(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        owner.adImage.setOnClickListener(owner);
        owner.  adLayout.addView(owner.adImage);
        owner.adContainer.addView(owner.adLayout);

        // A new loader is built from a default config on each response. The listener keeps a link
        // back to this object so it can reach the SplashAd2.
        ImageLoader.init(new LoaderConfig.Builder()
                .build()).display(owner.adImage, owner.adData.imageUrl, new ImageLoadListener(this));
    }
}
