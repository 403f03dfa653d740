package com.kk.poem.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 阅读亮度：用户在阅读设置中选的亮度（1 到 99）在本次运行中应用到每个页面，退出应用时清除
 */
public class ScreenBrightness {

    /**
     * 0 means unset, and the windows follow the system brightness.
     */
    private static int savedBrightness;

    /**
     * The context is unused. The value is held only in a static field, so it is gone when the
     * process ends.
     */
    public static int getSavedBrightness(Context context) {
        return savedBrightness;
    }

    /**
     * Stored as given with no range check; only values above 0 are ever applied to a window.
     */
    public static void setSavedBrightness(Context context, int percent) {
        savedBrightness = percent;
    }

    public static void resetSavedBrightness() {
        savedBrightness = 0;
    }

    public static void setWindowBrightness(Activity activity, int percent) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Window brightness is a fraction from 0 to 1, so 50 becomes 0.5. This overrides the
        // system setting for this window only.
        lp.screenBrightness = percent / 100f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Does nothing while no brightness has been saved.
     */
    public static void applySavedBrightness(Activity activity) {
        if (savedBrightness > 0) {
            setWindowBrightness(activity, savedBrightness);
        }
    }

    public static void apply(Activity activity) {
        applySavedBrightness(activity);
    }

    /**
     * The system setting, 0 to 255, or -1 when it cannot be read.
     */
    public static int getSystemBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);
    }
}
