/*
 * Handles a login reply by overriding Volley's parseNetworkResponse: it turns the raw bytes into
 * text, inflating them when AppCleanupHelper reports gzip, logs that text when Logger3 reports
 * enabled, parses it into a ThirdPartyLoginRet and attaches the Set-Cookie header before returning
 * success. parseBody and parseJson offer the plain Gson path, which attaches no cookie.
 */
package com.kk.poem.net.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.ThirdPartyLoginRet;
import com.kk.poem.util.AppCleanupHelper;
import com.kk.poem.util.Logger3;

import java.io.UnsupportedEncodingException;

public class ThirdPartyLoginRequest extends BasicRequest {

    private static final String requestTag = "LoginRequest";

    public ThirdPartyLoginRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        setShouldCache(false);
    }

    @Override
    protected Response<ThirdPartyLoginRet> parseNetworkResponse(NetworkResponse response) {
        String json = null;
        // Gzip is detected from the response headers; compressed bytes have to be inflated before
        // they can be read as text.
        if (AppCleanupHelper.isGzip(response.headers)) {
            json = AppCleanupHelper.decompress(response);
        } else {
            try {
                // parseCharset reads the charset from Content-Type, and Volley falls back to
                // ISO-8859-1 when none is given.
                json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                // If the charset name is not supported, the bytes are decoded with the platform
                // default charset.
                json = new String(response.data);
            }
        }
        // The full reply text is written to the log only while Logger3 reports logging as enabled.
        if (Logger3.isEnabled()) {
            Log.e(requestTag, "login resp json:" + json);
        }
        Gson gson = new Gson();
        ThirdPartyLoginRet ret = gson.fromJson(json, ThirdPartyLoginRet.class);
        // the session cookie is taken from the response headers
        ret.setCookie(response.headers.get("Set-Cookie"));
        // Cache headers are still parsed into the entry even though the constructor turned caching
        // off.
        return Response.success(ret, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected ThirdPartyLoginRet parseBody(String body) {
        Gson gson = new Gson();
        ThirdPartyLoginRet ret = gson.fromJson(body, ThirdPartyLoginRet.class);
        return ret;
    }

    @Override
    protected Object parseJson(String json) {
        return parseBody(json);
    }
}
