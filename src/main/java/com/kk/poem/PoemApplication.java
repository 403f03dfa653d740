/*
 * Runs app startup as Tinker's application delegate. When the base context is attached, it
 * installs MultiDex and the Bugly Tinker hook. In onCreate it fills the AppState globals and sets
 * up logging, error reporting and the main request queue, plus read history in the main process.
 * Push registration, Bugly, sync and the work service wait one second: a main-looper Handler's
 * StartWorkCallback then calls startHeavyWork. mIsMainProcess, set first in onCreate, gates the
 * main-process-only steps in both phases.
 */
package com.kk.poem;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;

import com.kk.poem.analytics.CrashHandler;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data.poem.SyncHelper;
import com.kk.poem.data2.ReadHistory;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.push.PushClickHandler;
import com.kk.poem.push.PushMessageHandler;
import com.kk.poem.service.WorkService;
import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.Logger3;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

public class PoemApplication extends DefaultApplicationLike {
    private Application mApplication;
    /**
     * Delay in milliseconds before startHeavyWork runs, so 1000 defers it by one second after
     * onCreate.
     */
    private static final long DELAY_WORK = 1000;
    /**
     * False until onCreate sets it; startHeavyWork reads it later, so it must be set before
     * initHandler schedules that work.
     */
    private boolean mIsMainProcess = false;
    private Handler mUIHandler = null;

    public PoemApplication(Application application, int tinkerFlags,
                           boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                           long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
                applicationStartElapsedTime, applicationStartMillisTime,
                tinkerResultIntent);
        // Kept as the context for every init call below, since the delegate itself is not a
        // Context.
        mApplication = application;
    }

    // 第一层继承的时候需要重写onBaseContextAttached，然后调用下面的接口，使得Tinker和MultiDex协同工作。
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Runs after super and before Beta.installTinker, so the secondary dex files are available
        // to every step that follows.
        MultiDex.install(base);
        Beta.installTinker(this);
    }

    @Override
    public void onCreate() {
        // Computed before any other step because onCreate runs in each process of the app and
        // later steps branch on it.
        mIsMainProcess = CommonUtils.isMainProcessRunning(mApplication);
        super.onCreate();
        // Initialised before Logger3.isDebug() is consulted below.
        Logger3.init(mApplication);
        initGlobalConfig();
        if (Logger3.isDebug()) {
            Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            // The previous default handler is passed to CrashHandler; this replacement happens
            // only when Logger3 reports debug.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(mApplication, defaultUncaughtExceptionHandler));
        }
        ErrorLogger.init(mApplication);
        // Called for its side effect of creating the shared queue early; the returned queue is not
        // kept.
        RequestQueueHolder.getOrCreateMainQueue(mApplication.getApplicationContext());
        if (mIsMainProcess) {
            // Called only to create the ReadHistory singleton in the main process; the instance is
            // not kept here.
            ReadHistory.getInstance(mApplication);
        }
        // Scheduled last, so the deferred work starts only after all the setup above has finished.
        initHandler();
    }

    private void initBugly() {
        // The same channel name also tags Umeng messages and the user agent.
        String channel = CommonUtils.getChannelName(mApplication);
        BuglyStrategy strategy = new BuglyStrategy();
        strategy.setAppChannel(channel);

        // 初始化Bugly
        Bugly.init(mApplication, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * Builds the user agent and version fields in AppState. For brand B, model M, product P,
     * release 9, SDK 28, channel c1 and version 2.7.8/486 the result is "KKPOEM (B/M/P
     * Android/9/28)  c1/2.7.8/486", with two spaces because the device part ends in a space and
     * another is added before the channel.
     */
    private void initGlobalConfig() {
        String product = "KKPOEM ";
        StringBuilder builder = new StringBuilder();
        builder.append("(").append(Build.BRAND).append("/").append(Build.MODEL)
                .append("/").append(Build.PRODUCT).append(" Android/").append(Build.VERSION.RELEASE).append("/")
                .append(Build.VERSION.SDK_INT).append(") ");
        product += builder.toString();
        AppState.application = mApplication;
        AppState.poemApplication = this;
        // The trailing slash lets callers append file names directly.
        AppState.cacheDir = CacheDirProvider.getSdcardPath(mApplication) + "/kkpoem/";

        PackageInfo info = null;
        try {
            info = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AppState.versionName = info.versionName;
        AppState.versionCode = info.versionCode;
        String channelName = CommonUtils.getChannelName(mApplication);
        String userAgent = product + " " + channelName + "/" + info.versionName + "/" + info.versionCode;
        AppState.userAgent = userAgent;
        AppState.debugMode = CommonUtils.isMiui6OrLater();
    }

    private void initHandler() {
        // Bound to the main looper, so startHeavyWork runs on the main thread whichever thread
        // builds this Handler.
        mUIHandler = new Handler(Looper.getMainLooper(), new StartWorkCallback(this));
        // StartWorkCallback ignores the what value, so 100 only needs to be some message; one
        // message means the heavy work runs once.
        mUIHandler.sendEmptyMessageDelayed(100, DELAY_WORK);
    }

    /**
     * Main-process-only steps come first; the push and Bugly setup that follows runs in whichever
     * process created this delegate.
     */
    final void startHeavyWork() {
        if (mIsMainProcess) {
            SyncHelper.getInstance(mApplication).connect(false, true);
            ErrorLogger.recordEvent(mApplication, "app_launch");
            initService();
        }
        initUmengPush();
        initXiaomiPush();
        initBugly();
    }

    /**
     * Any exception from startService is swallowed, so a refused start leaves the app running
     * without the service.
     */
    private void initService() {
        Intent intent = new Intent(mApplication, WorkService.class);
        try {
            mApplication.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Sound and vibration flags follow the user's settings: 1 when a setting is on, 2 when it is
     * off. The register callback hands the device token to PushTokenHolder.
     */
    private void initUmengPush() {
        PushMessageHandler messageHandler = new PushMessageHandler();
        PushClickHandler clickHandler = new PushClickHandler();
        PushAgent mPushAgent = PushAgent.getInstance(mApplication);
        mPushAgent.setAppkeyAndSecret("YOUR_UMENG_APP_KEY", "YOUR_UMENG_MESSAGE_SECRET");
        mPushAgent.setMessageChannel(CommonUtils.getChannelName(mApplication));
        if (CacheDirProvider.isReceiveVoice(mApplication)) {
            mPushAgent.setNotificationPlaySound(1);
        } else {
            mPushAgent.setNotificationPlaySound(2);
        }
        if (CacheDirProvider.isReceiveVibrate(mApplication)) {
            mPushAgent.setNotificationPlayVibrate(1);
        } else {
            mPushAgent.setNotificationPlayVibrate(2);
        }
        mPushAgent.register(new PushRegisterCallback(this));
        mPushAgent.setMessageHandler(messageHandler);
        mPushAgent.setNotificationClickHandler(clickHandler);
    }

    private void initXiaomiPush() {
        // Checks the process again directly instead of reading mIsMainProcess. Registration needs
        // MIUI 5 or later and the bbs setting on; otherwise the app unregisters, so switching the
        // setting off takes effect on the next start.
        if (CommonUtils.isMainProcessRunning(mApplication)) {
            if (CommonUtils.isMiui5OrLater() && CacheDirProvider.isReceiveBbs(mApplication)) {
                MiPushClient.registerPush(mApplication, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            } else {
                MiPushClient.unregisterPush(mApplication);
            }
        }

        // The logger is installed in every process, outside the main-process check.
        XiaomiLogger loggerInterface = new XiaomiLogger(this);
        Logger.setLogger(mApplication, loggerInterface);
    }

    /**
     * Forwards to the host application so other code can observe activity lifecycles through the
     * delegate.
     */
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }
}
