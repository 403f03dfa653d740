/*
 * Runs a poem search with Volley's cache on and parses the JSON result into a SearchPoemRet.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.SearchPoemRet;

public class SearchPoemRequest extends BasicRequest {

	public SearchPoemRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		// With caching enabled, an identical search URL can be answered from Volley's cache when
		// the reply's headers allow it.
		setShouldCache(true);
	}

	protected SearchPoemRet parseBody(String body) {
		SearchPoemRet ret = new Gson().fromJson(body, SearchPoemRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		return parseBody(json);
	}
	
	
}
