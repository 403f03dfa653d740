/*
 * Fetches a count result and decodes the JSON body into a PoemArticleCountRet; the constructor
 * skips setShouldCache, so this request keeps whatever cache setting the base constructor gives
 * it.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.PoemArticleCountRet;

public class PoemArticleCountRequest extends BasicRequest {
    private static final String requestTag = "PoemArticleCountRequest";


    public PoemArticleCountRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    protected PoemArticleCountRet parseBody(String body) {
        // Counts come from whatever fields PoemArticleCountRet declares; Gson leaves any absent
        // from the JSON at their defaults.
        PoemArticleCountRet ret = new Gson().fromJson(body, PoemArticleCountRet.class);
        return ret;
    }

    @Override
    protected Object parseJson(String json) {
        return parseBody(json);
    }
}
