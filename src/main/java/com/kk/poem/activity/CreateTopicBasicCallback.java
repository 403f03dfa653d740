/*
 * Handles a BasicResp reply on the topic-creation screen. -597 goes to login; 200 closes the
 * loading dialog and shows the publish dialog. Any other status puts the loading dialog into
 * failure, may show a long toast, and 1500 ms later dismisses the dialog through
 * CreateTopicBasicRetryTask.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.BasicResp;

class CreateTopicBasicCallback implements Response.Listener<BasicResp> {
    final BBSCreateTopicActivity activity;
    CreateTopicBasicCallback(BBSCreateTopicActivity a) {
        activity = a;
    }

    @Override
    public void onResponse(BasicResp data) {
        if (data.getStatus() == -597) {
            activity.gotoLogin();
        } else if (data.getStatus() == 200) {
            if (activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
            activity.showPublishDialog();
        } else {
            if (activity.loadingDialog != null) {
                activity.loadingDialog.showFailure(R.string.bbs_topic_publish_fail);
            }
            // -548 is checked before the server message; when the status is not -548 and the
            // message is empty, no toast appears and only the dialog's failure state signals the
            // error.
            if (data.getStatus() == -548) {
                // Toasts here are built directly with LENGTH_LONG instead of through the
                // activity's showToast helpers.
                Toast.makeText(activity.getApplicationContext(), R.string.bbs_create_topic_unauthorized, Toast.LENGTH_LONG).show();
            } else if (!TextUtils.isEmpty(data.getMessage())) {
                Toast.makeText(activity.getApplicationContext(), data.getMessage(), Toast.LENGTH_LONG).show();
            }
            activity.submitButton.postDelayed(new CreateTopicBasicRetryTask(this), 1500);
        }
    }
}
