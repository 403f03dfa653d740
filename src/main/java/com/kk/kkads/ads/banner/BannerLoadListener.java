/*
 * Handles the AdLoader answer for a BannerAd, choosing between error reporting, the third-party
 * fallback and the rotating image list.
 */
package com.kk.kkads.ads.banner;

import android.view.View;

import com.kk.kkads.util.AdLoader;

class BannerLoadListener implements AdLoader.AdLoadCallback {
    final BannerAd bannerAd;

    BannerLoadListener(BannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public void onAdResponse(int aAction, AdLoader.AdResponse aResponse) {
        // The views exist only when the constructor's checks passed; without them it reports 101
        // and stops.
        if (bannerAd.adContainer == null || bannerAd.imageHolder == null || bannerAd.imageA == null || bannerAd.imageB == null) {
            bannerAd.reportErrorCode(101);
            return;
        }
        if (aResponse == null) {
            bannerAd.reportErrorCode(102);
        } else {
            // Any action other than 200 counts as failure 104, even when a response body came
            // back.
            if (aAction != 200) {
                bannerAd.reportErrorCode(104);
            } else {
                bannerAd.statsTracker.setReqId(aResponse.reqId);
                if (aResponse.items == null || aResponse.items.size() == 0) {
                    // With no items, fill type 1 switches to showBanner; otherwise the response's
                    // own error is reported, or 105 when it carries none.
                    switch (aResponse.fillType) {
                        case 1:
                            bannerAd.showBanner();
                            break;
                        default: {
                            if (aResponse.error == null) {
                                bannerAd.reportErrorCode(105);
                            } else {
                                bannerAd.statsTracker.setAdsId(-1);
                                bannerAd.reportErrorResult(aResponse.error);
                            }
                        }
                    }
                } else {
                    // Images go in first and the layout with the indicator and close button on
                    // top, then the first item is shown and its adsId recorded.
                    bannerAd.adContainer.setVisibility(View.VISIBLE);
                    bannerAd.adContainer.addView(bannerAd.imageHolder);
                    bannerAd.adContainer.addView(bannerAd.bannerLayout);
                    bannerAd.adList = aResponse.items;
                    bannerAd.statsTracker.setAdsId(bannerAd.adList.get(0).adsId);
                    String    url       = bannerAd.adList.get(0).imageUrl;
                    bannerAd.switchImage(url);
                    if (bannerAd.refreshOnLoad) {
                        bannerAd.startRefresh();
                    }
                }
            }
        }
    }
}
