/*
 * Handles the reply to creating or editing a topic on the topic-creation screen. -597 goes to
 * login; 200 closes the loading dialog and shows the publish dialog. Other statuses put the
 * loading dialog into failure, show a message, and dismiss the dialog 1500 ms later through
 * CreateTopicRetryTask.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.TopicInfoResp;

class CreateTopicResponseCallback implements Response.Listener<TopicInfoResp> {
    final BBSCreateTopicActivity activity;
    CreateTopicResponseCallback(BBSCreateTopicActivity a) {
        activity = a;
    }

    @Override
    public void onResponse(TopicInfoResp data) {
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
            if (data.getStatus() == -548) {
                activity.showToast2(R.string.bbs_create_topic_unauthorized);
            } else if (!TextUtils.isEmpty(data.getMessage())) {
                activity.showToast(data.getMessage());
            } else {
                // With no server message, the fallback depends on editType: 0 shows
                // bbs_topic_publish_fail_2, 2 shows bbs_topic_publish_fail_3, and any other value,
                // such as 1, shows no toast.
                if (activity.editType == 0) {
                    activity.showToast2(R.string.bbs_topic_publish_fail_2);
                } else if (activity.editType == 2) {
                    activity.showToast2(R.string.bbs_topic_publish_fail_3);
                }
            }
            // The retry task is posted on every non-200, non-597 path, whichever toast was shown.
            activity.submitButton.postDelayed(new CreateTopicRetryTask(this), 1500);
        }
    }
}
