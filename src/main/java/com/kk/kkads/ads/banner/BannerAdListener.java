/*
 * Relays callbacks from the third-party BannerView to the BannerAd that owns it: receiving an ad
 * shows the container, a click records 503, closing hides the container and records 505, and no ad
 * reports 701.
 */
package com.kk.kkads.ads.banner;

import android.view.View;

import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.comm.util.AdError;

class BannerAdListener extends AbstractBannerADListener {
    final BannerAd bannerAd;

    BannerAdListener(BannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public void onADClicked() {
        super.onADClicked();
        bannerAd.reportClickEvent(503);
    }

    @Override
    public void onADCloseOverlay() {
        super.onADCloseOverlay();
    }

    @Override
    public void onADClosed() {
        super.onADClosed();
        if (bannerAd.adContainer != null) {
            bannerAd.adContainer.setVisibility(View.GONE);
        }
        // Goes through reportAdEvent, so it is skipped while a click is pending resume().
        bannerAd.reportAdEvent(505);
    }

    @Override
    public void onADExposure() {
        super.onADExposure();
    }

    @Override
    public void onADLeftApplication() {
        super.onADLeftApplication();
    }

    @Override
    public void onADOpenOverlay() {
        super.onADOpenOverlay();
    }

    @Override
    public void onADReceiv() {
        bannerAd.adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoAD(AdError aError) {
        bannerAd.reportErrorCode(701);
    }
}
