/*
 * Writes the praise total into the activity's count text only when the reply is non-null, has
 * status 200 and carries data; any other reply leaves the text as it was.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.PraiseCountRet;

/**
 * Shows the article's praise total above the list.
 */
class PraiseCountResponseListener implements Response.Listener<PraiseCountRet> {
    final ArticlePraiseListActivity activity;

    PraiseCountResponseListener(ArticlePraiseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(PraiseCountRet response) {
        if (response != null && response.getStatus() == 200 && response.getData() != null) {
            activity.praiseCountText.setText(String.valueOf(response.getData().getCount()));
        }
    }
}
