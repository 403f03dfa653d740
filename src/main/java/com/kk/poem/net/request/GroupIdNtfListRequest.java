/*
 * Fetches data returned as a GroupIdNtfListRet, decoding the JSON body with Gson; caching is
 * switched off so each call reaches the server.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.GroupIdNtfListRet;

public class GroupIdNtfListRequest extends BasicRequest {
    public GroupIdNtfListRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        setShouldCache(false);
    }

    protected GroupIdNtfListRet parseBody(String body) {
        GroupIdNtfListRet ret = new Gson().fromJson(body, GroupIdNtfListRet.class);
        return ret;
    }

    @Override
    protected Object parseJson(String json) {
        // Called through the base class; returns the parseBody result typed as Object.
        return parseBody(json);
    }
}
