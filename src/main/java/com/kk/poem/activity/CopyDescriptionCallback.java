/*
 * Copies the topic's description to the clipboard from the copy popup, toasting only when the copy
 * reports success.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.kk.poem.R;
import com.kk.poem.util.ClipboardUtil;
import com.kk.poem.view.CopyPopWindow;

class CopyDescriptionCallback implements CopyPopWindow.CopyActionListener {

    final BBSTopicDetailActivity activity;

    CopyDescriptionCallback(BBSTopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCopyAll() {
        // No topic or an empty description means nothing is copied and no toast appears.
        if (activity.topic != null && !TextUtils.isEmpty(activity.topic.getDescription())) {
            if (ClipboardUtil.copy(activity.topic.getDescription(), activity.getApplicationContext())) {
                activity.showToast2(R.string.copy_success);
            }
        }
    }
}
