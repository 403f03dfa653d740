/*
 * Loads a topic list uncached and parses the JSON reply into a TopicListRet.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.TopicListRet;

public class TopicListRequest extends BasicRequest {

	public TopicListRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected TopicListRet parseBody(String body) {
		TopicListRet ret = new Gson().fromJson(body, TopicListRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		// Passes the body to parseBody and returns the TopicListRet as Object.
		return parseBody(json);
	}
}
