/*
 * Sends a topic follow request uncached and reads the reply into a FollowTopicRet via Gson.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.FollowTopicRet;

public class FollowTopicRequest extends BasicRequest {

	public FollowTopicRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		// No reply is stored, so repeating the same URL goes to the server again.
		setShouldCache(false);
	}

	protected FollowTopicRet parseBody(String body) {
		FollowTopicRet ret = new Gson().fromJson(body, FollowTopicRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		return parseBody(json);
	}
}
