/*
 * Handles the server reply to an article delete. On status 200 it removes the article with the
 * same id from the fragment's list and refreshes the adapter; any other status shows the
 * delete-failure toast.
 */
package com.kk.poem.view;

import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.BasicResp;
import com.kk.poem.net.netbean.PoemArticle;

class DeleteArticleResponseListener implements Response.Listener<BasicResp> {
    final DeleteArticleClickListener owner;

    DeleteArticleResponseListener(DeleteArticleClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(BasicResp basicResp) {
        if (basicResp.getStatus() == 200) {
            // The row is found by id rather than by a stored position, so the matching article is
            // removed even if the list changed between the tap and the reply. If no row matches,
            // index stays -1 and nothing is removed.
            int index = -1;
            for (int i = 0, size = owner.owner.articles.size(); i < size; i++) {
                PoemArticle item = owner.owner.articles.get(i);
                if (TextUtils.equals(owner.articleId, item.getArticleId())) {
                    index = i;
                    break;
                }
            }

            if (index >= 0 && index < owner.owner.articles.size()) {
                owner.owner.articles.remove(index);
                owner.owner.articleAdapter.notifyDataSetChanged();
            }

        } else {
            owner.owner.showToast(R.string.bbs_delete_fail);
        }
    }
}
