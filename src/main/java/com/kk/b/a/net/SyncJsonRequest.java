/*
 * Volley request that POSTs a string map to a sync endpoint and passes the reply body, parsed as a
 * JSON object, to a listener. The map given as headers is returned from getParams, and Volley
 * form-encodes that map as the POST body. An optional retry policy replaces Volley's default.
 */
package com.kk.b.a.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncJsonRequest extends Request<JSONObject> {
    private Map<String, String> headers;
    private Response.Listener<JSONObject> listener;

    public SyncJsonRequest(String url, Map<String, String> headers, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(url, headers, listener, errorListener, null);
    }

    public SyncJsonRequest(String url, Map<String, String> headers, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, RetryPolicy retryPolicy) {
        // Method 1 is Volley's Request.Method.POST, and that method is what makes Volley call
        // getParams to build the body.
        super(1, url, errorListener);
        this.listener = listener;
        this.headers = headers;
        if (retryPolicy != null) {
            setRetryPolicy(retryPolicy);
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with utf-8 when none is given. An
            // unsupported charset, or a body that is not a JSON object, becomes a ParseError for
            // the error listener.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    protected void notifyResult(JSONObject json) {
        this.listener.onResponse(json);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        notifyResult(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return this.headers;
    }
}
