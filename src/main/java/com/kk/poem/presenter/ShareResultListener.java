/*
 * Reports a share's start, success and failure, each with the presenter's stored platform.
 */
package com.kk.poem.presenter;

import com.kk.poem.util.ShareManager;

public interface ShareResultListener {

    void onShareStart(ShareManager.SharePlatform platform);

    void onShareSuccess(ShareManager.SharePlatform platform);

    void onShareFailure(ShareManager.SharePlatform platform);
}
