/*
 * Applies one page of comments to the fragment. A refresh (loadMore false) first empties the list,
 * then any returned items are appended, both list indicators are stopped and the adapter redraws.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.net.netbean.MessageCommentRet;

class CommentResponseListener implements Response.Listener<MessageCommentRet> {

    final MessageCommentFragment fragment;
    final boolean loadMore;

    CommentResponseListener(MessageCommentFragment fragment, boolean loadMore) {
        this.fragment = fragment;
        this.loadMore = loadMore;
    }

    @Override
    public void onResponse(MessageCommentRet result) {
        if (!loadMore) {
            fragment.comments.clear();
        }
        // A null or empty page still ends both indicators, so a refresh that returns nothing
        // leaves the list empty.
        if (result.getData() != null && !result.getData().isEmpty()) {
            fragment.comments.addAll(result.getData());
        }
        fragment.listView.onRefreshComplete();
        fragment.listView.onLoadMoreComplete();
        fragment.adapter.notifyDataSetChanged();
    }
}
