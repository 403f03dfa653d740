// Stand-in for Umeng update's DeltaUpdate, a wrapper over a native bspatch library that isn't
// here: it reports itself not initialised and every patch fails.
package com.umeng.update.util;

public class DeltaUpdate {
    public static boolean isInited() {
        return false;
    }

    /** Returns non-zero on failure, as bspatch does. */
    public static int bspatch(String oldApkPath, String newApkPath, String patchPath) {
        return -1;
    }
}
