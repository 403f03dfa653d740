// Stand-in for an outside package helper: the version code of an installed package (0 if it isn't
// installed), from the PackageManager.
package com.common.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageChecker {
    public static int getVersionCode(Context context, String pkgName) {
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
