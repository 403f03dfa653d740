/*
 * Fetches a group list and parses the reply into a GroupListRet with Gson, with Volley's cache
 * turned off in the constructor.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.GroupListRet;

public class GroupListRequest extends BasicRequest {
    public GroupListRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        setShouldCache(false);
    }

    protected GroupListRet parseBody(String body) {
        GroupListRet ret = new Gson().fromJson(body, GroupListRet.class);
        return ret;
    }

    @Override
    protected Object parseJson(String json) {
        // Bridges the base-class hook to the typed parseBody.
        return parseBody(json);
    }
}
