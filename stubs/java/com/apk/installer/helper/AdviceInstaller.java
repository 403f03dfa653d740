// Stand-in for an outside installer helper: asks the system package installer to install the apk.
package com.apk.installer.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AdviceInstaller {
    public static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
