/*
 * Loads a list of group chats uncached and parses the reply body into a GroupChatListRet.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.GroupChatListRet;

public class GroupChatListRequest extends BasicRequest {

	public GroupChatListRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected GroupChatListRet parseBody(String body) {
		// Gson matches JSON keys to GroupChatListRet field names and builds nested lists from
		// their declared element types.
		GroupChatListRet ret = new Gson().fromJson(body, GroupChatListRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		return parseBody(json);
	}
}
