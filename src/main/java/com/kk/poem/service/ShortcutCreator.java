/*
 * Puts a home-screen shortcut to the splash screen once, and only when the default home app is in
 * a fixed list of launcher packages. createShortcutIfNeeded resolves the home package and checks
 * it against the list. It then sends the install-shortcut broadcast and records a preference flag,
 * so later calls do nothing.
 */
package com.kk.poem.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.kk.poem.R;
import com.kk.poem.activity.SplashActivity;
import com.kk.poem.analytics.ErrorLogger;

public class ShortcutCreator {
    private static final String prefsName = "desktop_short_cut";
    private static final String createdKey = "has_created";
    /**
     * Matched by exact equals, so a launcher missing from this list never gets a shortcut.
     */
    private static final String[] launcherPackages = new String[] {
        "com.gau.go.launcherex", "com.nd.android.pandahome2", "com.baidu.launcher", 
        "com.nearme.launcher", "com.dianxinos.dxhome", "com.android.launcher",
        "com.oppo.launcher", "com.sec.android.app.launcher", "com.htc.launcher"
    };

    public static void createShortcutIfNeeded(Context context) {
        String homePackage = getHomePackage(context);
        if (!TextUtils.isEmpty(homePackage) && isKnownLauncher(homePackage)) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
            // The flag is set right after the broadcast is sent, whether or not the launcher acts
            // on it, so only one attempt is made while the preference data lasts.
            if (!prefs.getBoolean(createdKey, false)) {
                installShortcut(context);
                ErrorLogger.logEvent(context, "create_shortcut");
                
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(createdKey, true);
                editor.commit();
            }
        }
    }
    
    private static boolean isKnownLauncher(String packageName) {
        boolean result = false;
        for (String name : launcherPackages) {
            if (name.equals(packageName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private static String getHomePackage(Context context) {
        String packageName = null;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        try {
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            // When no default home app is chosen, resolution returns the system chooser, whose
            // package is "android"; that case and a null result both leave the package null.
            if (resolveInfo != null && resolveInfo.activityInfo != null && !resolveInfo.activityInfo.packageName.equals("android")) {
                packageName = resolveInfo.activityInfo.packageName;
            }
        } catch (Exception e) {
            // Do nothing.
        }
        return packageName;
    }
    
    private static void installShortcut(Context context) {
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
                context.getApplicationContext(), R.drawable.ic_launcher);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(context, SplashActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The shortcut opens SplashActivity through a MAIN/LAUNCHER intent carried in this
        // launcher broadcast.
        Intent shortCutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Asks the launcher not to add a second copy if the shortcut already exists.
        shortCutintent.putExtra("duplicate", false);
        shortCutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        shortCutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        shortCutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortCutintent);
    }
}
