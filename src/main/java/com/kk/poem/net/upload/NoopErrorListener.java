/*
 * Error listener that ignores failures, for requests whose outcome is unused.
 */
package com.kk.poem.net.upload;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class NoopErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
