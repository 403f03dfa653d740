/*
 * Copies the content of the article at a stored position to the clipboard, toasting only when the
 * copy reports true.
 */
package com.kk.poem.activity;

import com.kk.poem.R;
import com.kk.poem.util.ClipboardUtil;
import com.kk.poem.view.CopyPopWindow;

class CopyContentCallback implements CopyPopWindow.CopyActionListener {
    final BBSTopicDetailActivity activity;
    final int position;

    CopyContentCallback(BBSTopicDetailActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onCopyAll() {
        // The position was saved earlier and the list may have shrunk since; an out-of-range index
        // does nothing.
        if (position >= 0 && position < activity.articles.size()) {
            if (ClipboardUtil.copy(activity.articles.get(position).getContent(), activity.getApplicationContext())) {
                activity.showToast2(R.string.copy_success);
            }
        }
    }
}
