/*
 * Fetches banner data uncached, parses it into a PoemHotBannerRet and also keeps the raw JSON text
 * on that object.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.PoemHotBannerRet;

public class PoemHotBannerRequest extends BasicRequest {

	public PoemHotBannerRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected PoemHotBannerRet parseBody(String body) {
		PoemHotBannerRet ret = new Gson().fromJson(body, PoemHotBannerRet.class);
		// Attaches the unparsed body to the result, so the object carries both the parsed fields
		// and the exact server text.
		ret.setJson(body);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		return parseBody(json);
	}
}
