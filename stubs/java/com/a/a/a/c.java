// Stand-in for an outside helper (obfuscated as com.a.a.a.c) that names the installer of a package:
// it asks the PackageManager.
package com.a.a.a;

import android.content.Context;

public class c {
    public static String e(Context context, String pkgName) {
        return context.getPackageManager().getInstallerPackageName(pkgName);
    }
}
