/*
 * Drives one splash ad inside a host activity. The constructor checks and stores its inputs,
 * loadAd asks AdLoader for an ad, and the listener classes call back into the package-private
 * fields and methods here. Those callbacks either show an own image ad or fall back to an
 * interstitial. After a show, a repeating timer runs DismissTimerTask, and dismissals, clicks and
 * failures are each sent to the AdSession tracker and to AdReporter. In failure and dismissal
 * reports, codes above 500 use interstitial labels and lower codes use labels ending in "_kkc".
 */
package com.kk.kkads.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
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
import java.util.Timer;
import java.util.TimerTask;

public final class SplashAd2 extends AdBase implements View.OnClickListener {

    RelativeLayout adLayout;
    ImageView adImage;

    InterstitialAD interstitialAd;
    private String eventName;

    /**
     * The what-value MessageHandler acts on. A message with it either dismisses the ad or forwards
     * statusCode to the callback.
     */
    private static final int STATUS = 1;
    /**
     * Optional receiver for the ad's lifecycle; every call made to it here is guarded by a null
     * check.
     */
    public interface AdCallback {
        void onFinish();

        void onMessage(String msg);

        void onFailed(int error);
        void onStatus(int error);
    }

    private String txPosId;
    private String appId;

    private AdCallback callback;

    private boolean clicked;

    private String channel;

    AdItem adData;

    TimerTask timerTask;

    /**
     * Holds the status passed to the constructor. dismissAd sets it to -1, after which a STATUS
     * message dismisses again with 204 instead of reporting the status.
     */
    int statusCode;

    Handler handler;

    private Timer timer;

    ViewGroup adContainer;



    /**
     * Handler() with no arguments binds to the Looper of the thread that constructs SplashAd2, so
     * the constructor must run on a thread that has one.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==STATUS){
                if(statusCode<0){
                    dismissAd(204);
                }else{
                    if (callback != null) {
                        callback.onStatus(statusCode);
                    }
                }
            }
        }
    }

    /**
     * If any check fails, only statsTracker is set, and activityRef and handler stay null. A later
     * loadAd then does nothing. posId is kept as targetUrl and later given, with actionType, to
     * InterstitialAD.
     */
    public SplashAd2(Activity activity, ViewGroup container, String appId, String posId, String txPosId, String actionType, String channel,int status) {
        statsTracker = new AdSession();
        if (checkParams(activity, container, appId, posId,txPosId,actionType,channel)) {
            this.activityRef = new SoftReference<Activity>(activity);
            this.targetUrl=posId;
            this.actionType=actionType;
            this.appId=appId;
            this.txPosId=txPosId;
            this.channel = channel;
            this.statusCode=status;
            this.adContainer=container;
            handler=new MessageHandler();
        }


    }

    public void loadAd() {

        // Runs the same checks again on the stored values; loadListener receives the response.
        if (checkParams(activityRef, adContainer, appId, targetUrl,txPosId,actionType,channel)) {
            AdLoader.requestAds(activityRef.get(), appId,
                    txPosId,
                    CommonUtil.getStatisticsId(activityRef.get()),
                      channel, loadListener);
        }


    }


    public void dismissAd(int code) {
        // The status is marked -1 first so that later STATUS messages dismiss rather than report.
        // An interstitial is only closed with closePopupWindow, and onDismissed is not called from
        // here. The image ad is hidden and reported only if its layout is still attached.
        statusCode=-1;
        if (interstitialAd != null) {
            interstitialAd.closePopupWindow();
        } else if (adLayout != null && adLayout.getParent() != null) {
            adLayout.setVisibility(View.GONE);
            onDismissed(code);
        }
    }


    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void openUrl(String url) {
        // This override hands the URL to the callback's onMessage and does nothing else; with no
        // callback the URL is dropped.
        if (callback != null) {
            callback.onMessage(url);
        }
    }


    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void onTimeout(String adResourceUrl) {
        // A timeout dismisses with code 202.
        dismissAd(202);
    }


    @Override
    public void onClick(View v) {
        if (v.equals(adImage)) {
            if (callback != null || adData!=null) {
                // clicked is set before reporting, so a later onDismissed skips its own end
                // report.
                clicked = true;
                handleClick(adData);
                reportEvent(203);
                AdReporter.report(activityRef.get(), getEventName(), "ads_start_result_kkc", "Clicked");
            }
        }
    }

    /**
     * Field initialisers run before the constructor body, so this listener exists even when the
     * constructor's checks fail.
     */
    private AdLoader.AdLoadCallback loadListener = new AdLoadListener(this);


    void handleStartResult(AdError2 error) {
        // Uses the server error's own code, while reportError wraps a locally chosen code.
        onStartFailed(error.code, error);
    }

    void reportError(int errorCode) {
        onStartFailed(errorCode, new AdError2(errorCode));
    }

    final void loadInterstitial() {
        // Falls back to the interstitial SDK, passing targetUrl and actionType as its two ids. The
        // listener shows the ad once it arrives.
        AdReporter.report(activityRef.get(), getEventName(), "ads_start_result", "InterstitialAD");
        interstitialAd = new InterstitialAD(activityRef.get(), targetUrl, actionType);
        interstitialAd.setADListener(new InterstitialListener2(this));
        interstitialAd.loadAD();
    }

    private String getEventName() {
        // An unset or empty eventName gives "ads_start".
        return TextUtils.isEmpty(eventName) ? "ads_start" : eventName;
    }

    void recordShow(int code) {
        // Stores the code as startResult, which onDismissed needs before it reports anything.
        // Codes other than 201 and 501 are stored but not reported.
        statsTracker.startResult = new AdError2(code);
        if (code == 201) {
            AdReporter.report(activityRef.get(), "ads_start", "ads_start_result_kkc", "show");
        } else if (code == 501) {
            AdReporter.report(activityRef.get(), "ads_start", "ads_start_result", "show");
        }
    }

    final void startTimer() {
        // The task gets 500, and the timer first fires after 500 ms and then every 500 ms.
        // Timer(true) makes a daemon thread, so it does not keep the process alive.
        createTimerTask(500);
        timer = new Timer(true);
        timer.schedule(timerTask, 500, 500);
    }

    void onDismissed(int code) {
        // The callback hears onFinish even when no show was recorded. The tracker and AdReporter
        // reports need a startResult. More than 3000 ms since startResult.timestamp gives
        // DismissedOk, otherwise DismissedNo; for example, closing 2.5 s after the show reports
        // DismissedNo.
        if (callback != null) {
            callback.onFinish();
        }

        if (statsTracker != null && statsTracker.startResult != null && activityRef != null) {
            // A clicked ad already sent an end result through reportEvent in onClick, so it is not
            // sent a second time.
            if (!clicked) {
                statsTracker.requestAdWithEnd(activityRef.get(), new AdError2(code));
            }
            if (code > 500) {
                if (System.currentTimeMillis() - statsTracker.startResult.timestamp > 3000) {
                    AdReporter.report(activityRef.get(), "ads_start", "ads_start_result", "DismissedOk");
                } else {
                    AdReporter.report(activityRef.get(), "ads_start", "ads_start_result", "DismissedNo");
                }
            } else {
                if (System.currentTimeMillis() - statsTracker.startResult.timestamp > 3000) {
                    AdReporter.report(activityRef.get(), "ads_start", "ads_start_result_kkc", "DismissedOk");
                } else {
                    AdReporter.report(activityRef.get(), "ads_start", "ads_start_result_kkc", "DismissedNo");
                }
            }
        }
    }

    final void reportEvent(int code) {
        // Sends the code as the session's end result; it is skipped if the constructor checks
        // failed and activityRef is null.
        if (activityRef != null && statsTracker != null) {
            statsTracker.requestAdWithEnd(activityRef.get(), new AdError2(code));
        }
    }

    private boolean checkParams(SoftReference<Activity> context, ViewGroup adsContainer, String appId, String txAppId,String posId,String txPosId,String channel) {
        // A null reference and a cleared activity both fail the check.
        if (context == null) {
            return false;
        }
        return checkParams(context.get(), adsContainer, appId, txAppId,posId,txPosId,channel);
    }

    private boolean checkParams(Activity context, ViewGroup adsContainer, String appId, String txAppId,String posId,String txPosId, String channel) {
        // Stops at the first failed check and logs which one failed. The order is: activity,
        // manifest configuration, container, then the five strings in parameter order, each of
        // which must be non-empty. The line number in each log comes from a new Throwable's stack
        // trace.
        boolean result = true;

        if (context == null) {
            Log.e("ADS", "SplashAds -- checkoutSplashAdsParams[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : " + "activity == null");
            result = false;
        } else if (!ConfigureManager.isConfigured(context)) {
            Log.e("ADS", "SplashAds -- SplashAds[" + new Throwable().getStackTrace()[0].getLineNumber() + "]   AndroidManifest.xml is no "+context.getLocalClassName());
            result = false;
        } else if (adsContainer == null) {
            Log.e("ADS", "SplashAds -- checkoutSplashAdsParams[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : " + "adContainer == null");
            result = false;
        } else if (TextUtils.isEmpty(appId)) {
            Log.e("ADS", "SplashAds -- checkoutSplashAdsParams[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : " + "appId is null");
            result = false;
        } else if (TextUtils.isEmpty(txAppId)) {
            Log.e("ADS", "SplashAds -- checkoutSplashAdsParams[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : " + "txAppId is null");
            result = false;
        } else if (TextUtils.isEmpty(posId)) {
            Log.e("ADS", "SplashAds -- checkoutSplashAdsParams[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : " + "posId is null");
            result = false;
        } else if (TextUtils.isEmpty(txPosId)) {
            Log.e("ADS", "SplashAds -- checkoutSplashAdsParams[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : " + "txPosId is null");
            result = false;
        } else if (TextUtils.isEmpty(channel)) {
            Log.e("ADS", "SplashAds -- checkoutSplashAdsParams[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : " + "channel is null");
            result = false;
        }
        return result;
    }


    private void createTimerTask(int autoDismiss) {
        timerTask = new DismissTimerTask(this,  autoDismiss);
    }

    private void onStartFailed(int errorCode, AdError2 error) {
        // The callback is told first. Tracker and reports are skipped if activityRef was never
        // set. For example, 701 goes to "ads_start_result" and "ads_start_error", while 102 goes
        // to the "_kkc" pair.
        if (callback != null) {
            callback.onFailed(errorCode);
        }

        if (activityRef == null || statsTracker == null) {
            return;
        }
        statsTracker.requestAdWithEnd(activityRef.get(), error);
        if (errorCode > 500) {
            AdReporter.report(activityRef.get(), getEventName(), "ads_start_result", "error");
            AdReporter.report(activityRef.get(), getEventName(), "ads_start_error", "errorCode:" + errorCode);
        } else {
            AdReporter.report(activityRef.get(), getEventName(), "ads_start_result_kkc", "error");
            AdReporter.report(activityRef.get(), getEventName(), "ads_start_error_kkc", "errorCode:" + errorCode);
        }
    }

}
