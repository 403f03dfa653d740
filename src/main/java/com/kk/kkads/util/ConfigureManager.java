/*
 * Decides whether the host app is set up for the ads. It checks, in that order, that five
 * permissions are granted and that the ad activity named by AdActivityConfig resolves through the
 * package manager. Any exception counts as not configured and is logged.
 */
package com.kk.kkads.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Checks that the permissions and activities the ads need are declared in AndroidManifest.xml.
 */
public class ConfigureManager {

    public static boolean isConfigured(Context context) {
        boolean result = false;
        try {
            // Because && short-circuits, the activity check runs only after all permissions pass.
            // A class name that cannot be loaded throws ClassNotFoundException, which lands in the
            // catch.
            result = checkPermissions(context)
                    && checkActivities(context, new Class<?>[]{
                    Class.forName(AdActivityConfig.getActivityClassName())
            });

        } catch (Exception e) {
            Log.e("ADS", "ConfigureManager -- checkConfigure[" + new Throwable().getStackTrace()[0].getLineNumber() + "]  : " + e.toString());
            result = false;
        }
        return result;
    }

    private static boolean checkPermissions(Context context) {
        // Stops at the first denied permission and logs it. From Android 6, READ_PHONE_STATE and
        // WRITE_EXTERNAL_STORAGE must also be granted at runtime, so one that is declared but not
        // granted fails here despite the log text.
        final String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                Log.e("ADS", "ConfigureManager -- checkPermission[" + new Throwable().getStackTrace() [0].getLineNumber() + "]  : " + String.format("Permission %s is required in AndroidManifest.xml", permission));
                return false;
            }
        }
        return true;
    }

    private static boolean checkActivities(Context context, Class<?>[] activities) {
        // Looks only at the first array entry and builds an explicit Intent for it. 0x10000 is the
        // value of PackageManager.MATCH_DEFAULT_ONLY.
        for (int i = 0; i <= 0; i++) {
            Class<?> className = activities[i];
            Intent intent = new Intent(context, className);
            if (context.getPackageManager().resolveActivity(intent, 0x10000) == null) {
                Log.e("ADS", "ConfigureManager -- checkResolveActivity[" + new Throwable().getStackTrace() [0].getLineNumber() + "]  : " + String.format("Activity[%s] is required in AndroidManifest.xml", className.getName()));
                return false;
            }
        }
        return true;
    }

    private static boolean checkServices(Context context, Class<?>[] services) {
        // Does the same lookup for a service, using the first entry with resolveService.
        for (int i = 0; i <= 0; i++) {
            Class<?> className = services[0];
            Intent intent = new Intent();
            intent.setClass(context, className);
            if (context.getPackageManager().resolveService(intent, 0x10000) == null) {
                Log.e("ADS", "ConfigureManager -- checkResolveService[" + new Throwable().getStackTrace() [0].getLineNumber() + "]  : " + String.format("Service[%s] is required in AndroidManifest.xml", className.getName()));
                return false;
            }
        }
        return true;
    }

}
