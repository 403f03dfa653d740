/*
 * Requests a topic's detail with caching off and decodes the JSON into a TopicDetailRet via Gson.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.TopicDetailRet;

public class TopicDetailRequest extends BasicRequest {

	public TopicDetailRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected TopicDetailRet parseBody(String body) {
		// JSON keys map to TopicDetailRet fields by name; extra keys are dropped.
		TopicDetailRet ret = new Gson().fromJson(body, TopicDetailRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		return parseBody(json);
	}
}
