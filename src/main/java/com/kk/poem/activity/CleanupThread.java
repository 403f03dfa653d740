package com.kk.poem.activity;

import android.content.Context;

import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;

import java.io.File;

/**
 * Deletes the photo picker's temporary camera and crop images (the picturetemp cache folder) off
 * the UI thread when a screen that picks photos goes away.
 */
class CleanupThread extends Thread {

    CleanupThread(Context context) {
    }

    @Override
    public void run() {
        // AppState.cacheDir must end with a separator because the folder name is appended to it
        // directly. For example, "/x/cache/" gives "/x/cache/picturetemp/".
        CommonUtils.deleteRecursively(new File(AppState.cacheDir + "picturetemp/"));
    }
}
