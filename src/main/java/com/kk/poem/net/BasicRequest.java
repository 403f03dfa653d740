/*
 * Base for Volley requests whose JSON reply is turned into a typed result by a subclass's
 * parseJson. parseNetworkResponse decodes the body as gzip or by its declared charset, hands the
 * text to parseJson and wraps the object with cache headers; a null result or any exception
 * becomes a ParseError. deliverResponse and deliverError each reach a listener at most once, then
 * drop both listeners. Every request sends gzip, user agent and stored cookie headers.
 */
package com.kk.poem.net;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.kk.poem.data2.CookieStore;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.util.AppCleanupHelper;
import com.kk.poem.util.AppState;
import com.kk.poem.util.Logger3;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class BasicRequest<T> extends Request<T> {
    private static final String TAG = "BasicRequest";
    private Response.Listener<T> listener;
    private Response.ErrorListener errorListener;
    /**
     * Form fields returned by getParams; stays null when built with either of the first two
     * constructors.
     */
    private Map<String, String> params;

    /**
     * 构造器
     */
    public BasicRequest(String url, Response.Listener<T> successListener, Response.ErrorListener errorListener){
        // The null is Volley's own error listener; failures reach errorListener through the
        // deliverError override instead.
        super(Request.Method.GET,url,null);
        this.listener = successListener;
        this.errorListener = errorListener;
    }

    public BasicRequest(int method, String url, Response.Listener<T> successListener, Response.ErrorListener errorListener){
        super(method,url,null);
        this.listener = successListener;
        this.errorListener = errorListener;
    }

    public BasicRequest(int method, String url, Map<String, String> params, Response.Listener<T> successListener,
            Response.ErrorListener errorListener){
        super(method,url,null);
        this.params = params;
        this.listener = successListener;
        this.errorListener = errorListener;
    }

    /**
     * After one delivery both listeners are null, so a later deliverResponse or deliverError does
     * nothing.
     */
    private void releaseListeners() {
        listener = null;
        errorListener = null;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String jsonStr = null;
        // Other bodies use the Content-Type charset, falling back to the platform default if that
        // name is unsupported.
        if (AppCleanupHelper.isGzip(response.headers)) {
            jsonStr = AppCleanupHelper.decompress(response);
        } else {
            try { 
                jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                jsonStr = new String(response.data);
            }
        }
        Response<T> result = null;
        try {
            if (Logger3.isDebug()) {
                Log.e(TAG, "resp json:"+jsonStr);
            }
            // Subclasses may signal bad JSON either by returning null or by throwing; both end as
            // ParseError.
            T t = parseJson(jsonStr);
            if (t==null) {
                result = Response.error(new ParseError(response));
            } else {
                result = Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    public void deliverError(VolleyError error) {
        // Only the first delivery reaches a listener; for example, a response arriving after an
        // error is dropped.
        if (errorListener!=null) {
            errorListener.onErrorResponse(error);
            releaseListeners();
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener!=null) {
            listener.onResponse(response);
            releaseListeners();
        }
    }

    /**
     * 子类实现，将网络返回的json构造成响应对象
     */
    protected abstract T parseJson(String json);

    /**
     * Builds a new map each call; the Cookie header is added only when CookieStore returns a
     * non-empty string.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Encoding", "gzip");
        headers.put("User-Agent", AppState.userAgent);

        String cookie = CookieStore.getCookie();
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
        }

        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    /**
     * 向队列里放一个请求
     */
    public void enqueue(){
        RequestQueueHolder.getMainQueue().add(this);
    }

    public void send(){
        enqueue();
    }

    /**
     * Sets Volley's tag, by which the queue can cancel all requests sharing it.
     */
    public void setRequestTag(Object tag){
        setTag(tag);
    }
}
