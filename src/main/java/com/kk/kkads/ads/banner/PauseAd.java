/*
 * Shows a pause ad either as a local panel or as an interstitial. The panel is an image and a
 * close button inside the given container; the interstitial is used when the load response has
 * fillType 1 or when the panel was never built. loadAd sends the request, and PauseAdLoadCallback
 * fills adItem and loads the image, or drops the panel and prepares the interstitial. showPause
 * and hidePause then toggle whichever path is in use. The report methods record shows, clicks,
 * dismissals and errors to the shared AdSession and to AdReporter, with codes above 500 under the
 * interstitial event names and the rest under the _kkc names.
 */
package com.kk.kkads.ads.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kk.kkads.ads.AdItem;
import com.kk.kkads.util.AdError2;
import com.kk.kkads.util.AdLoader;
import com.kk.kkads.util.AdReporter;
import com.kk.kkads.util.AdSession;
import com.kk.kkads.util.CommonUtil;
import com.kk.kkads.util.ConfigureManager;
import com.qq.e.ads.interstitial.InterstitialAD;

import java.lang.ref.SoftReference;

public final class PauseAd extends AdBase implements View.OnClickListener {
    private View closeButton;
    RelativeLayout root;
    ImageView image;
    ViewGroup container;
    PauseListener listener;
    InterstitialAD interstitial;
    AdItem adItem;
    /**
     * Set once an interstitial load has started, so the next showOrLoadInterstitial call shows
     * instead of loading again; it is cleared whenever the interstitial is shown.
     */
    boolean shown;
    /**
     * Set when an interstitial load starts and cleared by hidePause; InterstitialListener shows a
     * received ad only while this is true.
     */
    boolean loading;
    private String channel;
    private String appId;
    private String posId;
    /**
     * Receives the response of loadAd's request and writes straight into this object's
     * package-private fields.
     */
    private AdLoader.AdLoadCallback loadCallback = new PauseAdLoadCallback(this);
    private String tag;

    /**
     * If any parameter fails the check, nothing is built: root, image and container stay null, and
     * showPause then takes the interstitial path, which does nothing without an activity.
     */
    public PauseAd(Activity parent, ViewGroup container, String appId, String txAppId, String txPosId, String txSelfId, String channel) {
        // Created before the check, so the session exists even when nothing else is set up.
        statsTracker = new AdSession();
        if (checkParams(parent, container, appId, txAppId, txPosId, txSelfId, channel)) {
            this.container = container;
            activityRef = new SoftReference<>(parent);
            this.appId = appId;
            this.posId = txPosId;
            this.channel = channel;
            // targetUrl and actionType hold txAppId and txSelfId here; getInterstitial passes them
            // to the InterstitialAD constructor.
            targetUrl = txAppId;
            actionType = txSelfId;
            root = createCenteredContainer(parent);
            image = createImageView(parent, CommonUtil.dpToPx(parent, 230), CommonUtil.dpToPx(parent, 165));
            image.setOnClickListener(this);
            root.addView(image);
            closeButton = createIndicator(parent);
            closeButton.setOnClickListener(this);
            root.addView(closeButton);
            this.container.addView(root);
            // The panel is added hidden; showPause makes it visible only after an ad item has
            // arrived.
            root.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the start result whose timestamp reportDismissed measures against. 201 is reported as
     * a panel show and 501 as an interstitial show; any other code is stored but not reported.
     */
    void reportShown(int i) {
        statsTracker.startResult = new AdError2(i);
        if (i == 201) {
            AdReporter.report(activityRef.get(), getTag(), "ads_pause_result_kkc", "show");
        } else if (i == 501) {
            AdReporter.report(activityRef.get(), getTag(), "ads_pause_result", "show");
        }
    }

    /**
     * The session end is recorded for every code, and the split at 500 only picks the event names.
     * For example, 701 is reported to ads_pause_error as errorCode:701, while 105 is reported to
     * ads_pause_error_kkc.
     */
    private void dispatchError(int errorCode, AdError2 error) {
        if (activityRef != null && statsTracker != null) {
            statsTracker.requestAdWithEnd(activityRef.get(), error);
            if (errorCode > 500) {
                AdReporter.report(activityRef.get(), getTag(), "ads_pause_result", "error");
                AdReporter.report(activityRef.get(), getTag(), "ads_pause_error", "errorCode:" + errorCode);
            } else {
                AdReporter.report(activityRef.get(), getTag(), "ads_pause_result_kkc", "error");
                AdReporter.report(activityRef.get(), getTag(), "ads_pause_error_kkc", "errorCode:" + errorCode);
            }
        }
    }

    void dispatchEvent(AdError2 error) {
        dispatchError(error.code, error);
    }

    void reportError(int errorCode) {
        dispatchError(errorCode, new AdError2(errorCode));
    }

    /**
     * Checks the arguments in order and logs only the first failure; for the string arguments an
     * empty string fails just like null.
     */
    private boolean checkParams(Activity parent, ViewGroup container, String appId, String txAppId, String txPosId, String txSelfId, String channel) {
        boolean ret = true;
        String tag = "ADS";
        if (parent == null) {
            Log.e(tag, "SplashAds -- checkoutSplashAdsParams[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : activity == null");
            ret = false;
        } else if (!ConfigureManager.isConfigured(parent)) {
            Log.e(tag, "SplashAds -- SplashAds[" + new Throwable().getStackTrace()[0].getLineNumber() + "]   AndroidManifest.xml is no " + parent.getLocalClassName());
            ret = false;
        } else if (container == null) {
            Log.e(tag, "SplashAds -- checkoutSplashAdsParams[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : adContainer == null");
            ret = false;
        } else if (TextUtils.isEmpty(appId)) {
            Log.e(tag, "SplashAds -- checkoutSplashAdsParams[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : appId is null");
            ret = false;
        } else if (TextUtils.isEmpty(txAppId)) {
            Log.e(tag, "SplashAds -- checkoutSplashAdsParams[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : txAppId is null");
            ret = false;
        } else if (TextUtils.isEmpty(txPosId)) {
            Log.e(tag, "SplashAds -- checkoutSplashAdsParams[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : posId is null");
            ret = false;
        } else if (TextUtils.isEmpty(txSelfId)) {
            Log.e(tag, "SplashAds -- checkoutSplashAdsParams[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : txPosId is null");
            ret = false;
        } else if (TextUtils.isEmpty(channel)) {
            Log.e(tag, "SplashAds -- checkoutSplashAdsParams[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : channel is null");
            ret = false;
        }
        return ret;
    }

    /**
     * loadAd calls this with the stored fields, so a constructor whose checks failed (null
     * activityRef) or a cleared soft reference stops the request.
     */
    private boolean checkParamsRef(SoftReference<Activity> parent, ViewGroup container, String appId, String txAppId, String txPosId, String txSelfId, String channel) {
        if (parent == null) {
            return false;
        }
        return checkParams(parent.get(), container, appId, txAppId, txPosId, txSelfId, channel);
    }

    /**
     * Does nothing until reportShown has set a start result. More than 3000 ms after the show
     * counts as DismissedOk: a close at 4000 ms reports DismissedOk, and one at 2000 ms reports
     * DismissedNo.
     */
    void reportDismissed(int errorCode) {
        if (!(statsTracker == null || statsTracker.startResult == null || activityRef == null)) {
            statsTracker.requestAdWithEnd(activityRef.get(), new AdError2(errorCode));
            if (errorCode > 500) {
                if (System.currentTimeMillis() - statsTracker.startResult.timestamp > 3000) {
                    AdReporter.report(activityRef.get(), getTag(), "ads_pause_result", "DismissedOk");
                } else {
                    AdReporter.report(activityRef.get(), getTag(), "ads_pause_result", "DismissedNo");
                }
            } else if (System.currentTimeMillis() - statsTracker.startResult.timestamp > 3000) {
                AdReporter.report(activityRef.get(), getTag(), "ads_pause_result_kkc", "DismissedOk");
            } else {
                AdReporter.report(activityRef.get(), getTag(), "ads_pause_result_kkc", "DismissedNo");
            }
        }
    }

    void reportEvent(int event) {
        if (activityRef != null && statsTracker != null) {
            statsTracker.requestAdWithEnd(activityRef.get(), new AdError2(event));
        }
    }

    /**
     * Creates the interstitial once and caches it; it returns null only when no activity reference
     * was stored.
     */
    final InterstitialAD getInterstitial() {
        if (interstitial != null) {
            return interstitial;
        }
        if (activityRef == null) {
            return null;
        }
        AdReporter.report(activityRef.get(), getTag(), "ads_pause_result", "InterstitialAD");
        interstitial = new InterstitialAD(activityRef.get(), targetUrl, actionType);
        return interstitial;
    }

    /**
     * The first call only starts a load; InterstitialListener shows the ad when it arrives,
     * provided loading is still set. A later call made while shown is true shows the loaded
     * interstitial directly.
     */
    private void showOrLoadInterstitial() {
        if (interstitial == null && getInterstitial() == null) {
            return;
        }
        if (shown) {
            interstitial.show();
            shown = false;
            reportShown(501);
            return;
        }
        loading = true;
        // A fresh listener is attached before each load.
        interstitial.setADListener(new InterstitialListener(this));
        interstitial.loadAD();
        shown = true;
    }

    private String getTag() {
        return TextUtils.isEmpty(tag) ? "ads_pause" : tag;
    }

    public void loadAd() {
        if (checkParamsRef(activityRef, container, appId, targetUrl, posId, actionType, channel)) {
            AdLoader.requestAds(activityRef.get(), appId, posId, CommonUtil.getStatisticsId(activityRef.get()), channel, loadCallback);
        }
    }

    public void setPauseListener(PauseListener listener) {
        this.listener = listener;
    }

    @Override
    protected void openUrl(String url) {
        // The target URL is handed to the pause listener through onPauseError; nothing is opened
        // here.
        if (null != listener) {
            listener.onPauseError(url);
        }
    }

    public void showPause() {
        // Without the panel (the checks failed, or fillType 1 removed it) the interstitial path is
        // taken; with the panel but no ad item yet, nothing happens.
        if (root != null) {
            if (adItem != null) {
                root.setVisibility(View.VISIBLE);
                reportShown(201);
            }
        } else {
            showOrLoadInterstitial();
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void hidePause() {
        if (root != null) {
            root.setVisibility(View.GONE);
        }
        // Clearing loading keeps InterstitialListener from showing an ad whose load is still
        // pending.
        loading = false;
        if (interstitial != null) {
            interstitial.closePopupWindow();
        }
    }

    public void onCloseRequested() {
        // Reports the same 205 dismissal as the panel's close button, but hides nothing.
        reportDismissed(205);
    }

    @Override
    public void onClick(View clickView) {
        // When an interstitial exists, its popup is closed and 502 is reported; otherwise the
        // panel is hidden and 205 is reported. The listener is told in both cases.
        if (clickView.equals(closeButton)) {
            if (listener != null) {
                listener.onPauseShown();
            }
            if (interstitial != null) {
                interstitial.closePopupWindow();
                reportDismissed(502);
                return;
            }
            root.setVisibility(View.GONE);
            reportDismissed(205);
        } else if (clickView.equals(image)) {
            // The click goes ahead when either a listener or an ad item is set; handleClick comes
            // from AdBase.
            if (listener != null || adItem != null) {
                handleClick(adItem);
                root.setVisibility(View.GONE);
                reportEvent(203);
                AdReporter.report(activityRef.get(), getTag(), "ads_pause_result_kkc", "Clicked");
            }
        }
    }

    public interface PauseListener {
        void onPauseShown();

        void onPauseError(String str);
    }
}
