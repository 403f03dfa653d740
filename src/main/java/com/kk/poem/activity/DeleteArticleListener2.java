/*
 * On a 200 reply, removes the row, lowers the topic's reply count, notifies the adapter of the
 * removal and broadcasts the topic update. Any other status shows the failure toast.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.BasicResp;

/** 删除文章请求成功 */
class DeleteArticleListener2 implements Response.Listener<BasicResp> {
    final DeleteArticleClickListener2 parent;

    DeleteArticleListener2(DeleteArticleClickListener2 listener) {
        this.parent = listener;
    }

    @Override
    public void onResponse(BasicResp response) {
        if (response.getStatus() == 200) {
            // 删除操作成功
            int count = parent.position;
            // When the stored position is past the list end, the local removal is skipped but
            // success is still toasted.
            if (parent.activity.articles.size() > count) {
                parent.activity.articles.remove(count);
                int reply = parent.activity.topic.getReply();
                reply--;
                // Clamps at zero, so a count already at 0 stays 0 instead of becoming -1.
                if (reply < 0) {
                    reply = 0;
                }
                parent.activity.topic.setReply(reply);
                parent.activity.adapter.notifyItemRemoved(count);
                parent.activity.broadcastTopicUpdate();
            }
            parent.activity.showToast2(R.string.bbs_delete_success);
        } else {
            parent.activity.showToast2(R.string.bbs_delete_fail);
        }
    }
}
