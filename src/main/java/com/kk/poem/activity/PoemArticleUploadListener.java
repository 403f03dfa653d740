/*
 * Links upload progress to the activity's progress dialog: it is shown on start and dismissed on
 * success or failure, and a failure also shows a short upload-failed toast. The platform argument
 * is ignored, and a null dialog just skips the show or dismiss.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.kk.poem.presenter.ShareResultListener;
import com.kk.poem.util.ShareManager.SharePlatform;

class PoemArticleUploadListener
    implements ShareResultListener
{
    final PoemArticleActivity activity;

    PoemArticleUploadListener(PoemArticleActivity poemarticleactivity)
    {
        activity = poemarticleactivity;
    }

    @Override
    public void onShareFailure(SharePlatform shareplatform)
    {
        if (activity.progressDialog != null)
        {
            activity.progressDialog.dismiss();
        }
        Toast.makeText(activity, com.kk.poem.R.string.file_upload_fail, 0).show();
    }

    @Override
    public void onShareStart(SharePlatform shareplatform)
    {
        if (activity.progressDialog != null)
        {
            activity.progressDialog.show();
        }
    }

    @Override
    public void onShareSuccess(SharePlatform shareplatform)
    {
        if (activity.progressDialog != null)
        {
            activity.progressDialog.dismiss();
        }
    }
}
