/*
 * Success listener that ignores the BasicResp, for requests whose result is unused.
 */
package com.kk.poem.net.upload;

import com.android.volley.Response;
import com.kk.poem.net.netbean.BasicResp;

final class NoopResponseListener implements Response.Listener<BasicResp> {
    @Override
    public void onResponse(BasicResp response) {
    }
}
