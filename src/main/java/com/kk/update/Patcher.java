/*
 * Thin static wrapper that passes bspatch patching and the initialization check straight to
 * DeltaUpdate and returns its results unchanged.
 */
package com.kk.update;

import com.umeng.update.util.DeltaUpdate;

/**
 * bspatch
 */
public class Patcher {
  public static int bspatch(String oldApkPath, String newApkPath, String patchPath) {
    return DeltaUpdate.bspatch(oldApkPath, newApkPath, patchPath);
  }

  public static boolean isInited() {
    return DeltaUpdate.isInited();
  }
}
