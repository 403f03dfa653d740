package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Without the praise total the count text keeps what it shows.
 */
class PraiseCountErrorListener implements Response.ErrorListener {
    final ArticlePraiseListActivity activity;

    PraiseCountErrorListener(ArticlePraiseListActivity activity) {
        this.activity = activity;
    }

    /**
     * A failed count request leaves the count text as it was; nothing is retried or shown.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
