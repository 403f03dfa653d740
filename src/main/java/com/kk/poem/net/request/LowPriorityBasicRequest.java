/*
 * Parses like BasicRespRequest, decoding the body into a BasicResp with caching off, but reports
 * LOW priority so Volley's queue dispatches it after waiting requests of higher priority.
 */
package com.kk.poem.net.request;

import com.android.volley.Request.Priority;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.BasicResp;

public class LowPriorityBasicRequest extends BasicRequest {


    public LowPriorityBasicRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        setShouldCache(false);
    }

    protected BasicResp parseBody(String body) {
        Gson gson = new Gson();
        BasicResp resp = gson.fromJson(body, BasicResp.class);
        return resp;
    }

    @Override
    protected Object parseJson(String json) {
        return parseBody(json);
    }

    @Override
    public Priority getPriority() {
        // Volley orders pending requests by priority first and arrival order second, so LOW is
        // held back only while NORMAL, HIGH or IMMEDIATE requests are queued.
        return Priority.LOW;
    }

}
