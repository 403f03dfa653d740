/*
 * Runs a splash ad on one of two paths. On the first, the first item from AdLoader's response is
 * drawn into the container with a self-run countdown; on the second, the container and skip view
 * go to the SplashAD SDK when the response has fillType 1. The constructor checks its arguments
 * and sends the request at once, and SplashAdLoadCallback chooses the path. On the first path the
 * end of the image load triggers reportShown and startCountdown; a Timer then runs a CountdownTask
 * every 500 ms, and TimeoutHandler ends the splash once countdown is negative. Clicks, SDK
 * callbacks and errors all end in AdSession and AdReporter, with codes above 500 under the SDK
 * event names.
 */
package com.kk.kkads.ads.banner;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.kk.kkads.ads.AdItem;
import com.kk.kkads.ads.ResultActivity;
import com.kk.kkads.util.AdError2;
import com.kk.kkads.util.AdLoader;
import com.kk.kkads.util.AdReporter;
import com.kk.kkads.util.AdSession;
import com.kk.kkads.util.CommonUtil;
import com.kk.kkads.util.ConfigureManager;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

public class SplashAd extends AdBase implements View.OnClickListener, SplashADListener {
    private SplashAD splashAd;
    ViewGroup container;
    /**
     * Set by the SDK click callback, so the dismissal that follows is reported as 503 instead of
     * being judged by time.
     */
    private boolean clicked;
    AdItem adItem;
    private View skipView;
    private Timer timer;
    /**
     * Starts as the constructor's duration and is also passed to SplashAD. onADDismissed compares
     * elapsed milliseconds against it, and TimeoutHandler ends the splash once it is negative.
     */
    int countdown;
    private SplashListener listener;
    private String tag;
    private AdLoader.AdLoadCallback loadCallback = new SplashAdLoadCallback(this);
    /**
     * Both exist only after startCountdown; cancelCountdown and the skip click check the handler
     * before touching either.
     */
    Handler timeoutHandler;
    TimerTask timerTask;

    public interface SplashListener {
        void onSplashSkip();

        void onSplashMessage(String str);

        void onSplashError(int i);

        void onSplashTick(long j);

        void onSplashDismiss();

        void onSplashClick();
    }

    private class TimeoutHandler extends Handler {
        private TimeoutHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled. At -10001 the splash ends with 204 without a second
            // session end, because the click path records 203 through reportClick. Any other
            // negative count ends it with 204 and records the end. Otherwise the listener receives
            // the current count as a tick.
            switch (msg.what) {
                case 1:
                    if (SplashAd.this.countdown == -10001) {
                        SplashAd.this.finishWithResult(204, false);
                    } else if (SplashAd.this.countdown < 0) {
                        SplashAd.this.finishWithResult(204, true);
                    } else if (SplashAd.this.listener != null) {
                        SplashAd.this.listener.onSplashTick((long) SplashAd.this.countdown);
                    }
                default:
            }
        }
    }

    public SplashAd(Activity parent, ViewGroup container, View skipView, String appId, String txAppId, String txPosId, String txSelfId, String channel, SplashListener listener, int duration) {
        statsTracker = new AdSession();
        if (checkParams(parent, container, skipView, appId, txAppId, txPosId, txSelfId, channel, listener, duration)) {
            this.listener = listener;
            this.container = container;
            this.skipView = skipView;
            activityRef = new SoftReference<>(parent);
            this.tag = appId;
            this.targetUrl = txAppId;
            this.actionType = txSelfId;
            this.countdown = duration;
            this.skipView.setOnClickListener(this);
            this.container.setOnClickListener(this);
            // The request is sent here in the constructor; unlike the pause ad, there is no
            // separate load call.
            AdLoader.requestAds(parent, appId, txPosId, CommonUtil.getStatisticsId(parent), channel, this.loadCallback);
            AdReporter.report(activityRef.get(), "ads_splash", "ads_splash_result_kkc", "SplashAD");
        }
    }

    private void reportClick() {
        if (activityRef != null && statsTracker != null) {
            statsTracker.requestAdWithEnd(activityRef.get(), new AdError2(203));
            AdReporter.report(activityRef.get(), "ads_splash", "ads_splash_result_kkc", "Clicked");
        }
    }

    void reportError(int errorCode) {
        dispatchError(errorCode, new AdError2(errorCode));
    }

    /**
     * The listener hears every error code, even when the session or the activity is missing. The
     * split at 500 only picks the event names: 701 from onNoAD goes to ads_splash_error, and 105
     * goes to ads_splash_error_kkc.
     */
    private void dispatchError(int errorCode, AdError2 error) {
        if (listener != null) {
            listener.onSplashError(errorCode);
        }
        if (statsTracker != null && activityRef != null) {
            statsTracker.requestAdWithEnd(activityRef.get(), error);
            if (errorCode > 500) {
                AdReporter.report(activityRef.get(), "ads_splash", "ads_splash_result", "error");
                AdReporter.report(activityRef.get(), "ads_splash", "ads_splash_error", "errorCode:" + errorCode);
                return;
            }
            AdReporter.report(activityRef.get(), "ads_splash", "ads_splash_result_kkc", "error");
            AdReporter.report(activityRef.get(), "ads_splash", "ads_splash_error_kkc", "errorCode:" + errorCode);
        }
    }

    void dispatchEvent(AdError2 event) {
        dispatchError(event.code, event);
    }

    /**
     * report false skips recording the session end but still sends DismissedOk or DismissedNo,
     * which are split at 3000 ms after the show. Before any show, only the listener is told.
     */
    private void reportDismissed(int errorCode, boolean report) {
        if (listener != null) {
            listener.onSplashDismiss();
        }
        if (!(statsTracker == null || statsTracker.startResult == null || activityRef == null)) {
            if (report) {
                statsTracker.requestAdWithEnd(activityRef.get(), new AdError2(errorCode));
            }
            if (errorCode > 500) {
                if (System.currentTimeMillis() - statsTracker.startResult.timestamp > 3000) {
                    AdReporter.report(activityRef.get(), "ads_splash", "ads_splash_result", "DismissedOk");
                } else {
                    AdReporter.report(activityRef.get(), "ads_splash", "ads_splash_result", "DismissedNo");
                }
            } else if (System.currentTimeMillis() - statsTracker.startResult.timestamp > 3000) {
                AdReporter.report(activityRef.get(), "ads_splash", "ads_splash_result_kkc", "DismissedOk");
            } else {
                AdReporter.report(activityRef.get(), "ads_splash", "ads_splash_result_kkc", "DismissedNo");
            }
        }
    }

    /**
     * Calls onSplashSkip on every show, then stores the start result that onADDismissed and
     * reportDismissed time against.
     */
    void reportShown(int errorCode) {
        if (listener != null) {
            listener.onSplashSkip();
        }
        statsTracker.startResult = new AdError2(errorCode);
        if (errorCode == 201) {
            AdReporter.report(activityRef.get(), "ads_splash", "ads_splash_result_kkc", "show");
        } else if (errorCode == 501) {
            AdReporter.report(activityRef.get(), "ads_splash", "ads_splash_result", "show");
        }
    }

    /**
     * Every path that ends the splash, apart from the skip click, comes through here, so the
     * listener hears onSplashDismiss before the container is hidden.
     */
    private void finishWithResult(int errorCode, boolean report) {
        reportDismissed(errorCode, report);
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    private boolean checkParams(Activity parent, ViewGroup container, View skipView, String appId, String txAppId, String txPosId, String txSelfId, String channel, SplashListener listener, int duration) {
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
        } else if (skipView == null) {
            Log.e(tag, "SplashAds -- checkoutSplashAdsParams[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : skipView == null");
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
        } else if (listener == null) {
            Log.e(tag, "SplashAds -- checkoutSplashAdsParams[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : paramdListener == null");
            ret = false;
        }
        return ret;
    }

    /**
     * Clears pending messages and the task, then posts message 1, so the ending runs through
     * TimeoutHandler as a timeout with code 204 but records no second session end.
     */
    private void cancelCountdown() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timerTask.cancel();
            // -10001 marks a countdown stopped by a click on the ad
            countdown = -10001;
            Message message = new Message();
            message.what = 1;
            timeoutHandler.sendMessage(message);
        }
    }

    /**
     * Only builds the task, with the value passed in as a CountdownTask argument; startCountdown
     * does the scheduling.
     */
    private void scheduleTimeout(int countdown) {
        this.timerTask = new CountdownTask(this, countdown);
    }

    /**
     * Runs when the image load for the first path ends. The task first runs after 500 ms and then
     * every 500 ms on a daemon timer thread. Each call creates a new handler, task and timer.
     */
    final void startCountdown() {
        timeoutHandler = new TimeoutHandler();
        scheduleTimeout(500);
        this.timer = new Timer(true);
        this.timer.schedule(this.timerTask, 500, 500);
    }

    private void reportDismissedCode(int errorCode) {
        reportDismissed(errorCode, true);
    }

    /**
     * The SDK path: SplashAD gets the container, the skip view, the ids held in targetUrl and
     * actionType, this object as its listener, and countdown as its last argument.
     */
    final void showSplash() {
        this.container.setVisibility(View.VISIBLE);
        this.splashAd = new SplashAD(activityRef.get(), this.container, this.skipView, this.targetUrl, this.actionType, this, this.countdown);
        AdReporter.report(activityRef.get(), "ads_splash", "ads_splash_result", "SplashAD");
    }

    @Override
    protected void openUrl(String url) {
        if (listener != null) {
            listener.onSplashMessage(url);
        }
    }

    @Override
    public void onADClicked() {
        this.clicked = true;
        if (listener != null) {
            listener.onSplashClick();
        }
        AdReporter.report(activityRef.get(), "ads_splash", "ads_splash_result", "Clicked");
    }

    /**
     * A click wins and gives 503. Otherwise the time since the show decides: more than countdown
     * minus 50 ms is a full run (504), anything less is an early close (502). With countdown 5000,
     * a dismissal at 4980 ms gives 504 and one at 3000 ms gives 502. Before any show nothing is
     * reported.
     */
    @Override
    public void onADDismissed() {
        if (this.clicked) {
            finishWithResult(503, true);
        } else if (statsTracker != null && statsTracker.startResult != null) {
            if (System.currentTimeMillis() - statsTracker.startResult.timestamp > this.countdown - 50) {
                finishWithResult(504, true);
            } else {
                finishWithResult(502, true);
            }
        }
    }

    @Override
    public void onADPresent() {
        reportShown(501);
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        if (listener != null) {
            listener.onSplashTick(millisUntilFinished);
        }
    }

    @Override
    public void onClick(View clickView) {
        if (clickView.equals(this.skipView)) {
            if (this.container != null) {
                this.container.setVisibility(View.GONE);
            }
            // The handler and task exist only after startCountdown has run; a skip before the
            // image has loaded has no countdown to stop.
            if (this.timeoutHandler != null) {
                this.timeoutHandler.removeCallbacksAndMessages(null);
                this.timerTask.cancel();
            }
            reportDismissedCode(202);
        } else if (clickView.equals(this.container)) {
            // listener is null only when the constructor's checks failed, and then the click is
            // reported as error 110.
            if (this.listener == null) {
                reportError(110);
            } else if (this.adItem != null) {
                this.listener.onSplashClick();
                if (this.adItem.actionType == 1) {
                    Intent intent = new Intent(activityRef.get(), ResultActivity.class);
                    intent.putExtra("url", this.adItem.targetUrl);
                    activityRef.get().startActivity(intent);
                    cancelCountdown();
                    reportClick();
                } else if (this.adItem.actionType == 2) {
                    openUrl(this.adItem.targetUrl);
                    if (this.container != null) {
                        this.container.setVisibility(View.GONE);
                    }
                    cancelCountdown();
                    reportClick();
                } else if (this.adItem.actionType == 3) {
                    if (this.container != null) {
                        this.container.setVisibility(View.GONE);
                    }
                    openTarget(activityRef.get(), this.adItem);
                    cancelCountdown();
                    reportClick();
                } else if (this.adItem.actionType != 4) {
                    Log.e("ADS", "SplashAds -- onClick[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : ");
                }
            }
        }
    }

    /**
     * The SDK's error detail is not passed on; every SDK failure is reported as 701.
     */
    @Override
    public void onNoAD(AdError error) {
        reportError(701);
    }
}
