/*
 * Handles one page of article comments from a Volley request by updating the detail activity's
 * shared comments list and list view, or by showing the empty state when the first page has no
 * comments.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.ArticleCommentListRet;

class ArticleCommentListListener implements Response.Listener<ArticleCommentListRet> {


	final BBSArticleDetailActivity activity;
	final boolean append;
	final int page;

	ArticleCommentListListener(BBSArticleDetailActivity activity, boolean append, int page) {
	    this.activity= activity;
	    this.append = append;
	    this.page = page;
	}

    @Override
    public void onResponse(ArticleCommentListRet ret) {
        // When not appending, the old rows are dropped before anything else, even if this response
        // turns out to be empty.
        if (!append) {
            activity.comments.clear();
        }
        // Only a non-null, empty first page counts as having no comments; a null response goes to
        // the else branch, which adds nothing and still rebinds the adapter on page 1.
        if (page == 1 && ret != null && (ret.getData() == null || ret.getData().isEmpty())) {
            activity.listView.stopRefreshing();
            activity.listView.stopLoadingMore();
            activity.showEmptyComments();
        } else {
            if (ret != null && ret.getData() != null && !ret.getData().isEmpty()) {
                activity.comments.addAll(ret.getData());
            }

            if (page == 1) {
                activity.listView.setAdapter(activity.adapter);

            } else {
                activity.adapter.notifyDataSetChanged();
            }
            activity.listView.stopRefreshing();
            activity.listView.stopLoadingMore();
        }
    }

}
