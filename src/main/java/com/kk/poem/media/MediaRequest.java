package com.kk.poem.media;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.kk.poem.net.BasicRequest;

/**
 * Passes method code 4 to BasicRequest and turns off the flag set by setShouldCache(false); the raw response is
 * passed on unparsed.
 */
public class MediaRequest extends BasicRequest {
  public MediaRequest(String url, Response.Listener<NetworkResponse> listener,
      Response.ErrorListener errorListener) {
    super(4, url, listener, errorListener);
    setShouldCache(false);
  }

  @Override
  protected Object parseJson(String response) {
    return this.buildResponse(response);
  }

  @Override
  protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
    // Parsing returns the NetworkResponse as is, with cache headers, so the listener receives
    // status and body.
    return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
  }

  /**
   * 构造返回数据
   */
  protected NetworkResponse buildResponse(final String rawObject) {
    // Returns null; subclasses may override it.
    return null;
  }
}
