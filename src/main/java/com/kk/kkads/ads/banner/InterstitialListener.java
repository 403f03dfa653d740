/*
 * Relays interstitial events to the owning pause ad. A click is reported as 503 and a close as
 * 505, and a close also tells the pause listener. A received ad is shown and reported only while
 * the pause ad is still loading, and a failed load is reported as 701.
 */
package com.kk.kkads.ads.banner;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.comm.util.AdError;

class InterstitialListener extends AbstractInterstitialADListener {
    final PauseAd pauseAd;

    InterstitialListener(PauseAd pauseAd) {
        this.pauseAd = pauseAd;
    }

    @Override
    public void onADClicked() {
        super.onADClicked();
        pauseAd.reportEvent(503);
    }

    @Override
    public void onADClosed() {
        super.onADClosed();
        pauseAd.reportDismissed(505);
        if (pauseAd.listener != null) {
            pauseAd.listener.onPauseShown();
        }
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
        // hidePause clears loading, so an ad that arrives after the pause was hidden stays
        // unshown.
        if (pauseAd.loading) {
            pauseAd.interstitial.show();
            pauseAd.shown = false;
            pauseAd.reportShown(501);
        }
    }

    @Override
    public void onNoAD(AdError error) {
        pauseAd.reportError(701);
    }
}
