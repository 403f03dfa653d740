/*
 * Hides the focus-users area in the detail activity's header whenever the request for those users
 * fails; the error itself is ignored.
 */
package com.kk.poem.activity;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ArticleFocusErrorListener implements Response.ErrorListener {


	final BBSArticleDetailActivity activity;

	ArticleFocusErrorListener(BBSArticleDetailActivity activity) {
	    this.activity= activity;
	}

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.headerHolder.focusBackground.setVisibility(View.GONE);
    }

}
