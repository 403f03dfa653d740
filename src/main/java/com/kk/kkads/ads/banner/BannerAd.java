/*
 * Rotating banner ad. load() validates its parameters and asks AdLoader for ads;
 * BannerLoadListener then shows the returned image list, or, with no items and fill type 1, falls
 * back to the third-party BannerView. With a list, two ImageViews take turns: switchImage loads
 * the next URL into the idle one, slides it in and removes the old one when the animation ends. A
 * daemon Timer runs RefreshTask each interval, which posts message 1 to a Handler that advances
 * currentIndex and calls switchImage. Outcomes go to the AdSession and to AdReporter under the
 * tag.
 */
package com.kk.kkads.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kk.kkads.ads.AdItem;
import com.kk.kkads.ads.CloseButton;
import com.kk.kkads.config.LoaderConfig;
import com.kk.kkads.loader.ImageLoader;
import com.kk.kkads.util.AdError2;
import com.kk.kkads.util.AdLoader;
import com.kk.kkads.util.AdReporter;
import com.kk.kkads.util.AdSession;
import com.kk.kkads.util.CommonUtil;
import com.kk.kkads.util.ConfigureManager;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerAd extends AdBase implements View.OnClickListener{
    /**
     * Parent supplied by the caller; it stays hidden until an ad shows and is itself the click
     * target for ads.
     */
    ViewGroup adContainer;
    /**
     * Whichever of imageA and imageB is showing or sliding in; switchImage compares against it to
     * pick the other slot.
     */
    private View currentImage;
    ImageView imageA;
    ImageView imageB;
    FrameLayout imageHolder;
    RelativeLayout bannerLayout;
    private View closeView;
    /**
     * Index into adList of the ad on screen; nextIndex wraps it back to 0 past the end.
     */
    int currentIndex;
    public List<AdItem> adList;
    Handler handler;
    private Timer timer;
    TimerTask refreshTask;
    /**
     * Read by BannerLoadListener to start rotation right after the first image is shown.
     */
    boolean refreshOnLoad = true;
    /**
     * Set by the close indicator; once true the handler stops switching images and RefreshTask
     * cancels itself.
     */
    boolean closed;
    /**
     * Rotation period in milliseconds, 30 s by default and kept between 30 and 120 s by
     * setRefreshInterval; a new value takes effect at the next startRefresh.
     */
    private int refreshIntervalMs = 30 * 1000;
    private String appKey;
    private String txPosKey;
    private String posKey;
    private String adTag;
    private UrlCallback callback;
    /**
     * True from an ad click until resume(), so reportAdEvent records nothing while the user is
     * away on the clicked ad.
     */
    private boolean clicking;

    private AdLoader.AdLoadCallback loadListener = new BannerLoadListener(this);

    private AbstractBannerADListener bannerListener = new BannerAdListener(this);

    public BannerAd(Activity activity,
                    ViewGroup adContainer,
                    String appKey,
                    String txAppId,
                    String txPosId,
                    String startAction,
                    String posId) {
        // The tracker is created before validation, so reporting works even when the checks below
        // fail.
        this.statsTracker   = new AdSession();
        boolean paramsValid = checkParams(activity, adContainer, appKey, txAppId, txPosId, startAction, posId);
        // On failure every view field stays null, and load() later fails its own check and
        // requests nothing. txAppId and startAction are kept in the inherited targetUrl and
        // actionType fields, which showBanner passes to BannerView as its two string arguments.
        if (paramsValid) {
            this.adContainer    = adContainer;
            this.activityRef    = new SoftReference<>(activity);
            this.targetUrl      = txAppId;
            this.actionType     = startAction;
            this.appKey         = appKey;
            this.txPosKey       = txPosId;
            this.posKey         = posId;

            imageHolder = new FrameLayout(activityRef.get());
            // Both slots are full width and 48 dp high; only imageA starts inside imageHolder, and
            // imageB is attached on its first switch.
            imageA = createImageView(activity,ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(activity,48));
            imageHolder.addView(imageA);
            currentImage = imageA;

            imageB = createImageView(activity,ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(activity,48));

            bannerLayout = createContainer(activity);
            closeView = createIndicator(activity);
            bannerLayout.addView(closeView);
            CloseButton closeButton = createCloseButton(activity);
            bannerLayout.addView(closeButton);

            this.adContainer.setVisibility(View.GONE);

            this.adContainer.setOnClickListener(this);
            closeView.setOnClickListener(this);
            handler = new RefreshHandler();
        }
    }

    void reportErrorResult(AdError2 response) {
        reportError(response.code ,response);
    }

    /**
     * Codes above 500 go to the event names without a suffix, all others to the "_kkc" ones; for
     * example 701 from onNoAD reports ads_banner_error with "errorCode:701", while 105 reports
     * ads_banner_error_kkc.
     */
    private void reportError(int error, AdError2 response) {
        if (activityRef != null && statsTracker != null) {
            statsTracker.requestAdWithEnd(activityRef.get(),response);
            if (error > 500) {
                AdReporter.reportEvent(activityRef.get(), getTag(), "ads_banner_result", "error");
                AdReporter.reportEvent(activityRef.get(), getTag(), "ads_banner_error", "errorCode:" + error);
            } else {
                AdReporter.reportEvent(activityRef.get(), getTag(), "ads_banner_result_kkc", "error");
                AdReporter.reportEvent(activityRef.get(), getTag(), "ads_banner_error_kkc", "errorCode:" + error);
            }
        }
    }

    /**
     * Checks in order and logs only the first failure: activity, manifest configuration,
     * container, then the four strings. Arguments arrive by position, so the constructor's txPosId
     * lands in posId and its startAction in txPosId.
     */
    private boolean checkParams(Activity activity, ViewGroup adContainer, String appId, String txAppId, String posId, String txPosId, String channel) {
        boolean result = false;

        if (activity == null) {
            StackTraceElement tse = (new Throwable()).getStackTrace()[0];
            Log.e("ADS", "SplashAds -- checkoutSplashAdsParams[" + tse.getLineNumber() + "]  : activity == null");
        }
        else {
            if (!ConfigureManager.isConfigured(activity)) {
                StackTraceElement tse = (new Throwable()).getStackTrace()[0];
                Log.e("ADS", "SplashAds -- SplashAds[" + tse.getLineNumber() + "]   AndroidManifest.xml is no " + activity.getLocalClassName());
            } else {
                if (adContainer == null) {
                    StackTraceElement tse = (new Throwable()).getStackTrace()[0];
                    Log.e("ADS", "SplashAds -- checkoutSplashAdsParams[" + tse.getLineNumber() + "]  : adContainer == null");
                } else {
                    if (TextUtils.isEmpty(appId)) {
                        StackTraceElement tse = (new Throwable()).getStackTrace()[0];
                        Log.e("ADS", "SplashAds -- checkoutSplashAdsParams[" + tse.getLineNumber() + "]  : appId is null");
                    } else {
                        if (TextUtils.isEmpty(txAppId)) {
                            StackTraceElement tse = (new Throwable()).getStackTrace()[0];
                            Log.e("ADS", "SplashAds -- checkoutSplashAdsParams[" + tse.getLineNumber() + "]  : txAppId is null");
                        } else {
                            if (TextUtils.isEmpty(posId)) {
                                StackTraceElement tse = (new Throwable()).getStackTrace()[0];
                                Log.e("ADS", "SplashAds -- checkoutSplashAdsParams[" + tse.getLineNumber() + "]  : posId is null");
                            } else {
                                if (TextUtils.isEmpty(txPosId)) {
                                    StackTraceElement tse = (new Throwable()).getStackTrace()[0];
                                    Log.e("ADS", "SplashAds -- checkoutSplashAdsParams[" + tse.getLineNumber() + "]  : txPosId is null");
                                } else {
                                    if (TextUtils.isEmpty(channel)) {
                                        StackTraceElement tse = (new Throwable()).getStackTrace()[0];
                                        Log.e("ADS", "SplashAds -- checkoutSplashAdsParams[" + tse.getLineNumber() + "]  : channel is null");
                                    } else {
                                        result = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Used by load(); a null reference fails here, and a cleared one passes null on to the check
     * above, which fails too.
     */
    private boolean checkParams(SoftReference<Activity> activity, ViewGroup adContainer, String appId, String txAppId, String posId, String txPosId, String channel) {
        if (activity == null) {
            return false;
        } else {
            return checkParams(activity.get(), adContainer, appId, txAppId, posId, txPosId, channel);
        }
    }

    void reportErrorCode(int error) {
        reportError(error,new AdError2(error));
    }

    /**
     * Stores the code as the session's start result, which resume() later re-stamps; only 201 and
     * 501 send a show event.
     */
    private void reportShow(int result) {
        statsTracker.startResult = new AdError2(result);
        if (result == 201) {
            AdReporter.reportEvent(activityRef.get(), getTag(), "ads_banner_result_kkc", "show");
        } else if (result == 501) {
            AdReporter.reportEvent(activityRef.get(), getTag(), "ads_banner_result", "show");
        }
    }

    private class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message aMsg) {
            // 定时切换到下一张广告图
            if (aMsg.what == 1) {
                // Messages still queued after a close are dropped here.
                if (closed) {
                } else {
                    currentIndex = nextIndex(currentIndex);
                    String imageUrl = adList.get(currentIndex).imageUrl;
                    switchImage(imageUrl);
                }
            }
        }
    }

    void switchImage(final String imageUrl) {
        LoaderConfig loaderConfig = new LoaderConfig.Builder().build();
        // Y moves from one parent height below to the view's own position over 500 ms, so the new
        // image slides up into place.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        // With imageA showing, the URL loads into imageB, imageB slides in, and imageA is removed
        // from imageHolder when the animation ends, leaving imageB as currentImage.
        if (imageA.equals(currentImage)) {
            currentImage = imageB;

            adContainer.setVisibility(View.VISIBLE);

            ImageLoader.init(loaderConfig).display(imageB, imageUrl, null, new ImageBDisplayListener(this));
            animation.setAnimationListener(new ImageAnimationListener(imageA));
            imageB.startAnimation(animation);

            // Re-attached because the previous animation's listener removed it; the null-parent
            // check avoids adding a view that already has a parent.
            if (imageB.getParent() == null)
                imageHolder.addView(imageB);
        } else if (imageB.equals(currentImage)) {
            currentImage = imageA;

            adContainer.setVisibility(View.VISIBLE);

            ImageLoader.init(loaderConfig).display(imageA, imageUrl, null, new ImageADisplayListener(this));
            animation.setAnimationListener(new ImageAnimationListener(imageB));
            imageA.startAnimation(animation);

            if (imageA.getParent() == null)
                imageHolder.addView(imageA);
        }
        // Every switch, timer rotations included, reports a show with 201.
        reportShow(201);
    }

    /**
     * With 3 ads: 0 gives 1, 1 gives 2, 2 wraps to 0; a null or empty list gives 0.
     */
    int nextIndex(int current){
        int index = 0;
        if (adList == null || adList.size() == 0) {
        } else {
            current++;
            if (current < 0)
                current = 0;
            if (current < adList.size())
                index = current;
        }
        return index;
    }

    /**
     * Fallback path: hides this class's own views and adds a third-party BannerView with its close
     * button enabled, reporting through bannerListener.
     */
    final void showBanner() {
        adContainer.setVisibility(View.VISIBLE);
        imageHolder.setVisibility(View.GONE);

        bannerLayout.setVisibility(View.GONE);

        BannerView adview = new BannerView(activityRef.get(), ADSize.BANNER, targetUrl, actionType);
        AdReporter.reportEvent(activityRef.get(), getTag(), "ads_banner_result", "BannerAdsView");
        adview.setRefresh(30);
        adview.setShowClose(true);
        adview.setADListener(bannerListener);
        adContainer.addView(adview);

        adview.loadAD();
    }

    /**
     * Cancels any earlier timer so only one rotation runs; a fresh task is needed because a
     * TimerTask cannot be scheduled twice. The daemon timer waits one full interval before the
     * first tick.
     */
    final void startRefresh(){
        if (timer != null)
            timer.cancel();
        createRefreshTask();
        timer = new Timer(true);
        timer.schedule(refreshTask, refreshIntervalMs, refreshIntervalMs);
    }

    final void reportAdEvent(int type) {
        if(clicking)
            return;
        if (statsTracker != null) {
            if (activityRef != null) {
                statsTracker.requestAdWithEnd(activityRef.get(),new AdError2(type));
            }
        }
    }

    private void createRefreshTask() {
        refreshTask = new RefreshTask(this);
    }

    /**
     * Unlike reportAdEvent this ignores the clicking flag, so the click itself is recorded.
     */
    final void reportClickEvent(int type) {
        if (statsTracker != null) {
            if (activityRef != null) {
                statsTracker.requestAdWithEnd(activityRef.get(),new AdError2(type));
            }
        }
    }

    /**
     * Falls back to "ads_banner" when no tag, or an empty one, was set.
     */
    private String getTag(){
        return TextUtils.isEmpty(adTag) ? "ads_banner" : adTag;
    }

    /**
     * 加载广告
     */
    public void load() {
        boolean paramsValid = checkParams(activityRef,adContainer,appKey,targetUrl,txPosKey,actionType,posKey);
        if (paramsValid) {
            AdLoader.requestAds(activityRef.get(), appKey, txPosKey, CommonUtil.getStatisticsId(activityRef.get()), posKey, loadListener);
        }
    }

    /**
     * 刷新间隔时间
     *
     * @param seconds 刷新间隔时间：秒（限制在30到120之间）
     */
    public void setRefreshInterval(int seconds){
        // Example: 10 becomes 30 s and 300 becomes 120 s, stored as 30000 and 120000 ms.
        if(seconds < 30){
            seconds = 30;
        }else if(seconds > 120){
            seconds = 120;
        }
        this.refreshIntervalMs = seconds * 1000;
    }

    /**
     * 设置打开URL的回调，点击打开URL类型的广告时调用。
     *
     * @param callback 回调
     */
    public void setUrlCallback(UrlCallback callback){
        this.callback = callback;
    }

    @Override
    protected void openUrl(String Url){
        if(callback != null)
            callback.openUrl(Url);
    }

    /**
     * 设置关闭按钮是否可见
     *
     * @param visible 是否可见
     */
    public void setCloseVisible(boolean visible) {
        if (closeView != null) {
            if (visible)
                closeView.setVisibility(View.VISIBLE);
            else
                closeView.setVisibility(View.GONE);
        }
    }

    /**
     * 上报关闭事件
     */
    public void closeBanner() {
        reportAdEvent(205);
    }

    /**
     * 统计tag
     *
     * @param tag 统计tag
     */
    public void setTag(String tag){
        this.adTag = tag;
    }

    /**
     * 返回广告所在Activity
     */
    public void resume() {
        // Ends click suppression and, when a start result with a positive timestamp exists, resets
        // that timestamp to now.
        clicking = false;
        if (statsTracker != null) {
            if (statsTracker.startResult != null) {
                if (statsTracker.startResult.timestamp > 0) {
                    statsTracker.startResult.timestamp = System.currentTimeMillis();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The indicator closes for good: it stops the timer, hides the container and empties the
        // list before reporting 205.
        if(v.equals(closeView)){
            closed = true;
            if (timer != null)
                timer.cancel();
            adContainer.setVisibility(View.GONE);
            if(adList != null){
                adList.clear();
            }
            reportAdEvent(205);
        }else if(v.equals(adContainer)){
            // Guards clicks before any list has loaded or after a close emptied it, reporting 111
            // instead.
            if (adList == null || currentIndex < 0 || currentIndex >= adList.size()) {
                reportErrorCode(111);
                return;
            }
            // Set before handling, so ad events that follow the click are not reported until
            // resume().
            clicking = true;
            handleClick(adList.get(currentIndex));
            reportClickEvent(203);
            AdReporter.reportEvent(activityRef.get(), getTag(), "ads_banner_result_kkc", "Clicked");
        }
    }

    /**
     * 打开URL的回调
     */
    public interface UrlCallback {
        /**
         * 打开URL
         *
         * @param Url 要打开的URL
         */
        void openUrl(String Url);
    }

    /**
     * Removes the previously shown image once the new one has finished sliding over it.
     */
    private class ImageAnimationListener implements Animation.AnimationListener{
        private ImageView imageView;
        public ImageAnimationListener(ImageView imageView){
            this.imageView = imageView;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ViewParent parent = imageView.getParent();
            if(parent instanceof ViewGroup)
                ((ViewGroup)parent).removeView(imageView);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }
}
