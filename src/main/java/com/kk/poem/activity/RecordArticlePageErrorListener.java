/*
 * Error path for a page request. It stops both list indicators and always toasts the network
 * message. The empty view is switched to that message only when the failed page was the first and
 * no hot articles are held.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class RecordArticlePageErrorListener implements Response.ErrorListener {
    final int page;
    final PoemRecordArticleListActivity activity;
    
    RecordArticlePageErrorListener(PoemRecordArticleListActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.listView.stopRefresh();
        activity.listView.stopLoadMore();
        
        if (page == 1 && (activity.articleItems == null || activity.articleItems.isEmpty())) {
            activity.emptyTextView.setText(R.string.network_disabled);
            activity.listView.setEmptyView(activity.emptyTextView);
        }
        
        activity.showToast2(R.string.network_disabled);
    }
}
