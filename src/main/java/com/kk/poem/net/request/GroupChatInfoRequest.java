/*
 * Requests group chat details and turns the JSON body into a GroupChatInfoRet with Gson; the URL
 * and both listeners go straight to the base constructor.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.GroupChatInfoRet;

public class GroupChatInfoRequest extends BasicRequest {
    public GroupChatInfoRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        // With the Volley cache off, nothing is read from or written to the cache for this
        // request.
        setShouldCache(false);
    }

    protected GroupChatInfoRet parseBody(String body) {
        GroupChatInfoRet ret = new Gson().fromJson(body, GroupChatInfoRet.class);
        return ret;
    }

    @Override
    protected Object parseJson(String json) {
        return parseBody(json);
    }
}
