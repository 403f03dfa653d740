/*
 * Switches the application's night-mode flag between light and dark by editing its resource
 * configuration in place.
 */
package com.kk.poem.util;

import android.content.res.Configuration;

public class UiModeUtils {
    private static int currentMode = 0;

    public static boolean setLightMode() {
        return setUiMode(Configuration.UI_MODE_NIGHT_NO);
    }

    private static boolean setUiMode(int uiMode) {
        if (AppState.application != null) {
            Configuration config = AppState.application.getResources().getConfiguration();
            // & binds tighter than |, so the old night bits are cleared before the new value is
            // ORed in; other uiMode bits are kept.
            config.uiMode = config.uiMode & (~Configuration.UI_MODE_NIGHT_MASK) | uiMode;
            AppState.application.getResources().updateConfiguration(config, null);
        } else {
            // Without an application nothing changes; the error is reported and false is returned.
            Logger3.reportError();
            return false;
        }
        return true;
    }

    public static boolean setDarkMode() {
        return setUiMode(Configuration.UI_MODE_NIGHT_YES);
    }
}
