/*
 * Loads an article list uncached and maps the JSON body onto an ArticleListRet; parseJson
 * overrides the base-class hook and hands the text to parseBody.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.ArticleListRet;

public class ArticleListRequest extends BasicRequest {

    private static final String requestTag = "ArticleListRequest";

    public ArticleListRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        setShouldCache(false);
    }

    protected ArticleListRet parseBody(String body) {
        // Gson builds the object by matching JSON keys to the field names of ArticleListRet.
        ArticleListRet ret = new Gson().fromJson(body, ArticleListRet.class);
        return ret;
    }

    @Override
    protected Object parseJson(String json) {
        return parseBody(json);
    }
}
