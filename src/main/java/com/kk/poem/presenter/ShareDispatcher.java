/*
 * Shares a bitmap or its file to a given platform.
 */
package com.kk.poem.presenter;

import android.graphics.Bitmap;

import com.kk.poem.util.ShareManager;

public interface ShareDispatcher {

    void share(Bitmap bitmap, String filepath, ShareManager.SharePlatform platform);

}
