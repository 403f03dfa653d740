// Stand-in for an outside package helper: starts another installed app at its launcher activity.
package com.common.app.pkg;

import android.content.Context;
import android.content.Intent;

public class PackageLauncher {
    public static void launchPackage(Context context, String pkgName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
