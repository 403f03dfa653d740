/*
 * Share result callback that shows the activity's loading bar when sharing starts and hides it on
 * success or failure; a failure also shows a short toast.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.presenter.ShareResultListener;
import com.kk.poem.util.ShareManager;

class MakePoemShareCallback implements ShareResultListener {
    final MakePoemShareActivity activity;

    MakePoemShareCallback(MakePoemShareActivity paramMakePoemShareActivity) {
        this.activity = paramMakePoemShareActivity;
    }

    @Override
    public void onShareFailure(ShareManager.SharePlatform paramSharePlatform) {
        // The bar is null-checked in each callback, so a missing bar only skips the visibility
        // change.
        if (this.activity.loadingBar != null) {
            this.activity.loadingBar.setVisibility(8);
        }
        Toast.makeText(this.activity, R.string.file_upload_fail, 0).show();
    }

    @Override
    public void onShareStart(ShareManager.SharePlatform paramSharePlatform) {
        if (this.activity.loadingBar != null) {
            this.activity.loadingBar.setVisibility(0);
        }
    }

    @Override
    public void onShareSuccess(ShareManager.SharePlatform paramSharePlatform) {
        if (this.activity.loadingBar != null) {
            this.activity.loadingBar.setVisibility(8);
        }
    }
}
