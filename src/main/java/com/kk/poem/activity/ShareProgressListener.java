/*
 * Links share progress to the detail screen's progress dialog. The dialog is shown when a share
 * starts and dismissed on success or failure, and a failure also shows an upload-failed toast.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.presenter.ShareResultListener;
import com.kk.poem.util.ShareManager;

class ShareProgressListener implements ShareResultListener {

	private final PoemArticleDetailActivity activity;

	ShareProgressListener(PoemArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShareStart(ShareManager.SharePlatform platform) {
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
		// The failure toast is shown even when there is no progress dialog.
		Toast.makeText(activity, R.string.file_upload_fail, Toast.LENGTH_SHORT).show();
	}
}
