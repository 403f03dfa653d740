/*
 * On a failed request, the network-disabled message becomes the list's empty view and is also
 * shown as a toast.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class RecordArticleErrorListener implements Response.ErrorListener {
    final PoemRecordArticleListActivity activity;
    
    RecordArticleErrorListener(PoemRecordArticleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.emptyTextView.setText(R.string.network_disabled);
        activity.listView.setEmptyView(activity.emptyTextView);
        activity.showToast2(R.string.network_disabled);
    }
}
