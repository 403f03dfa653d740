package com.kk.kkads.util;

import com.kk.kkads.ads.ResultActivity;

/**
 * The activity that the host's AndroidManifest.xml must declare for the ads.
 */
public class AdActivityConfig {

    public static String getActivityClassName() {
        // Taken from the class itself, so the name stays right if the class is renamed or moved.
        return ResultActivity.class.getName();
    }
}
