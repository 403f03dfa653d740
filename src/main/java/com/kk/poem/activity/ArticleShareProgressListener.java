/*
 * Ties the activity's progress dialog to share progress: shown when a share starts, dismissed on
 * success or failure, with a failure toast added on failure.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.presenter.ShareResultListener;
import com.kk.poem.util.ShareManager;

/**
 * Listener for progress of sharing article
 */
class ArticleShareProgressListener implements ShareResultListener {
	final BBSArticleDetailActivity activity;
	ArticleShareProgressListener(BBSArticleDetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onShareStart(ShareManager.SharePlatform platform) {
		// progressDialog may be null; each callback then skips the dialog step.
		if(activity.progressDialog != null) {
			activity.progressDialog.show();
		}
	}
	@Override
	public void onShareSuccess(ShareManager.SharePlatform platform) {
		if(activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
	}
	@Override
	public void onShareFailure(ShareManager.SharePlatform platform) {
		if(activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		// Shown even when there was no dialog to dismiss.
		Toast.makeText(activity, R.string.file_upload_fail, Toast.LENGTH_SHORT).show();
	}
}
