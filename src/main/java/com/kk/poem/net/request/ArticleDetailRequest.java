/*
 * Requests an article's detail without Volley's cache and converts the JSON body into an
 * ArticleDetailRet; parseJson is the base-class entry and parseBody does the Gson work.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.ArticleDetailRet;

public class ArticleDetailRequest extends BasicRequest {
    private static final String requestTag = "ArticleDetailRequest";

    public ArticleDetailRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        // With the cache off, every send returns the server's current reply, never a stored copy.
        setShouldCache(false);
    }

    protected ArticleDetailRet parseBody(String body) {
        ArticleDetailRet ret = new Gson().fromJson(body, ArticleDetailRet.class);
        return ret;
    }

    @Override
    protected Object parseJson(String json) {
        return parseBody(json);
    }
}
