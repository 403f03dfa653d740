/*
 * Reacts to the group update request sent from the group-creation screen. onResult 200 clears
 * coverUri, closes the loading dialog and shows the checking dialog; -597 opens login; any other
 * code switches the loading dialog to its failure state, shows the server message if present, and
 * later dismisses the dialog through CreateGroupRetryTask. onFailure and onNetworkDisabled only
 * show toasts.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.kk.poem.R;
import com.kk.poem.net.group.GroupListener;

class CreateGroupRequestCallback implements GroupListener {
    final BBSCreateGroupActivity activity;
    CreateGroupRequestCallback(BBSCreateGroupActivity a) {
        activity = a;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFailure(int statusCode) {
        // The raw status is appended, so a 500 shows the bbs_update_group_failed text followed by
        // " code:500".
        activity.showToast(activity.getString(R.string.bbs_update_group_failed) + " code:" + statusCode);
    }

    @Override
    public void onResult(int code, String message) {
        if (code == 200) {
            activity.coverUri = null;
            if (activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
            activity.showCheckingDialog();
        } else if (code == -597) {
            activity.openLogin();
        } else {
            if (activity.loadingDialog != null) {
                activity.loadingDialog.showFailure(R.string.bbs_update_group_failed);
            }
            if (!TextUtils.isEmpty(message)) {
                activity.showToast(message);
            }
            // Posting on submitView runs the task on the UI thread after 1500 ms, so the failure
            // state stays visible that long.
            activity.submitView.postDelayed(new CreateGroupRetryTask(this), 1500);
        }
    }

    @Override
    public void onNetworkDisabled() {
        activity.showToast2(R.string.network_disabled);
    }
}
