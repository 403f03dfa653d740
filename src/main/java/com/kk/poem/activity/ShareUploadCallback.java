/*
 * Ties share progress to the fragment's progress dialog: it shows the dialog when a share starts
 * and dismisses it when the share succeeds or fails. A failure also shows a toast, but only while
 * the fragment is attached to an activity. Each callback leaves the dialog alone while
 * progressDialog is still null, before onCreateView builds it.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.presenter.ShareResultListener;
import com.kk.poem.util.ShareManager;

class ShareUploadCallback implements ShareResultListener {
    final PoemArticleListFragment fragment;

    ShareUploadCallback(PoemArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShareStart(ShareManager.SharePlatform channel) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.show();
        }
    }

    @Override
    public void onShareSuccess(ShareManager.SharePlatform channel) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
    }

    @Override
    public void onShareFailure(ShareManager.SharePlatform channel) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), R.string.file_upload_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
