/*
 * Requests topic information and turns the JSON body into a TopicInfoResp with Gson; the cache is
 * disabled in the constructor.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.TopicInfoResp;

public class TopicInfoRequest extends BasicRequest {

    public TopicInfoRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        setShouldCache(false);
    }

    protected TopicInfoResp parseBody(String body) {
        // A null body gives a null result from Gson rather than an exception.
        TopicInfoResp ret = new Gson().fromJson(body, TopicInfoResp.class);
        return ret;
    }

    @Override
    protected Object parseJson(String json) {
        return parseBody(json);
    }
}
