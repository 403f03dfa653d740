/*
 * Requests group information and decodes the JSON body into a GroupInfoRet, with Volley's cache
 * disabled for this request.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.GroupInfoRet;

public class GroupInfoRequest extends BasicRequest {
    public GroupInfoRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        setShouldCache(false);
    }

    protected GroupInfoRet parseBody(String body) {
        // Malformed JSON surfaces here as a JsonSyntaxException thrown by Gson.
        GroupInfoRet ret = new Gson().fromJson(body, GroupInfoRet.class);
        return ret;
    }

    @Override
    protected Object parseJson(String json) {
        return parseBody(json);
    }
}
