/*
 * Applies a delete response: status 200 removes the article at the click's stored position and
 * refreshes the adapter, otherwise a failure toast shows.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.BasicResp;

class DeleteArticleListener implements Response.Listener<BasicResp> {
    final DeleteArticleClickListener owner;

    DeleteArticleListener(DeleteArticleClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(BasicResp basicResp) {
        if (basicResp.getStatus() == 200) {
            // Skips removal when the list no longer reaches the index, e.g. size 3 with position
            // 3.
            if (owner.activity.articles.size() > owner.position) {
                owner.activity.articles.remove(owner.position);
                owner.activity.adapter.notifyDataSetChanged();
            }
            // Once the list is empty the handler gets message 105 after 500 ms.
            if (owner.activity.articles.isEmpty()) {
                owner.activity.handler.sendEmptyMessageDelayed(105, 500);
            }
        } else {
            owner.activity.showToast2(R.string.bbs_delete_fail);
        }
    }
}
