/*
 * Loads a poem article list with caching disabled and converts the JSON reply into a
 * PoemArticleRet, the same Gson path as the other list requests here.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.PoemArticleRet;

public class PoemArticleListRequest extends BasicRequest {
    private static final String requestTag = "PoemArticleListRequest";

    public PoemArticleListRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        // Turning the cache off means every send re-queries the server.
        setShouldCache(false);
    }

    protected PoemArticleRet parseBody(String body) {
        PoemArticleRet ret = new Gson().fromJson(body, PoemArticleRet.class);
        return ret;
    }

    @Override
    protected Object parseJson(String json) {
        // Typed result from parseBody, returned as Object for the base-class hook.
        return parseBody(json);
    }
}
