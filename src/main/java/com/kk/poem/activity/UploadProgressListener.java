/*
 * Shows the activity's progress dialog while a share runs and dismisses it on success or failure.
 * A null dialog is skipped, but the failure toast shows regardless.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.presenter.ShareResultListener;
import com.kk.poem.util.ShareManager;

class UploadProgressListener implements ShareResultListener {
    final BBSTopicDetailActivity activity;

    UploadProgressListener(BBSTopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShareStart(ShareManager.SharePlatform platform) {
        // The platform argument is ignored by all three callbacks.
        if (activity.progressDialog != null) {
            activity.progressDialog.show();
        }
    }

    @Override
    public void onShareSuccess(ShareManager.SharePlatform platform) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }

    @Override
    public void onShareFailure(ShareManager.SharePlatform platform) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        Toast.makeText(activity, R.string.file_upload_fail, Toast.LENGTH_SHORT).show();
    }
}
