/*
 * The Volley error callback for the detail screen. Its body is empty, so a failed request changes
 * nothing on screen.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class DetailErrorListener implements Response.ErrorListener {
    final DetailActivity activity;

    DetailErrorListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
