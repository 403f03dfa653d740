/*
 * Reacts to the request that creates a group from the group-creation screen. onResult 200 clears
 * coverUri, closes the loading dialog and shows the checking dialog; -597 opens login; any other
 * code puts the loading dialog into failure, shows the server message if present, and later
 * dismisses the dialog through CreatePublishRetryTask. onFailure and onNetworkDisabled only show
 * toasts.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.kk.poem.R;
import com.kk.poem.net.group.GroupListener;

class CreatePublishCallback implements GroupListener {
    final BBSCreateGroupActivity activity;
    CreatePublishCallback(BBSCreateGroupActivity a) {
        activity = a;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFailure(int statusCode) {
        // The status is appended to the create-failure text, so a 503 shows
        // bbs_create_group_create_failed followed by " code:503".
        activity.showToast(activity.getString(R.string.bbs_create_group_create_failed) + " code:" + statusCode);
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
                activity.loadingDialog.showFailure(R.string.bbs_create_group_create_failed);
            }
            if (!TextUtils.isEmpty(message)) {
                activity.showToast(message);
            }
            // After 1500 ms on the UI thread the task closes the dialog, so the failure state
            // shows for that long first.
            activity.submitView.postDelayed(new CreatePublishRetryTask(this), 1500);
        }
    }

    @Override
    public void onNetworkDisabled() {
        activity.showToast2(R.string.network_disabled);
    }
}
