/*
 * Relays interstitial SDK events to SplashAd2. A received ad is shown at once and then recorded
 * and timed, a click is reported as 503, closing dismisses with 505, and no fill fails with 701.
 */
package com.kk.kkads.ads.banner;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.comm.util.AdError;

class InterstitialListener2 extends AbstractInterstitialADListener {
    final SplashAd2 owner;

    InterstitialListener2(SplashAd2 owner) {
        this.owner = owner;
    }

    @Override
    public void onADClicked() {
        super.onADClicked();
        // Codes above 500 make SplashAd2 file these events under the interstitial report labels
        // rather than the "_kkc" own-ad ones.
        owner.reportEvent(503);
    }

    @Override
    public void onADClosed() {
        super.onADClosed();
        owner.onDismissed(505);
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
    public void onADOpened() {
        super.onADOpened();
    }

    @Override
    public void onADReceive() {
        // The ad is shown before recordShow and startTimer, so the show record and the timer begin
        // only after show() returns.
        owner.interstitialAd.show();
        owner.recordShow(501);
        owner.startTimer();
    }

    @Override
    public void onNoAD(AdError adError) {
        owner.reportError(701);
    }
}
