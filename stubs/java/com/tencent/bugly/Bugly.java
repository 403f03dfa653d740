// Stand-in for the Bugly crash-report SDK: init reports nothing anywhere.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static void init(Context context, String appId, boolean isDebug, BuglyStrategy strategy) {
    }
}
