/*
 * Loads topic banner data uncached and maps the JSON body onto a TopicBannerRet; unlike
 * PoemHotBannerRequest it does not keep the raw text.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.TopicBannerRet;

public class TopicBannerRequest extends BasicRequest {

	public TopicBannerRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected TopicBannerRet parseBody(String body) {
		TopicBannerRet ret = new Gson().fromJson(body, TopicBannerRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		// Forwards to parseBody and returns its result as Object.
		return parseBody(json);
	}
}
