/*
 * Wraps one process-wide Volley queue that issues GET requests for JSON objects, JSON arrays and
 * strings, and POSTs with form parameters, then forwards each outcome with its request URL to
 * every registered RemoteCallback. Each request is tagged with its URL, so cancelRequest can drop
 * every pending request for that address. Separately, JSON objects can be written to and read back
 * from files under the app cache directory, which is trimmed when the instance is built. All
 * access to the listener list is synchronized on the instance, and shutdown stops the queue and
 * clears the singleton, so a later getInstance builds a fresh one.
 */
package com.kk.b.a.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.kk.sync.core.DataListenerRegistry;
import com.kk.sync.core.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RemoteDataManager {
	private static final String LOG_TAG = "kksync";
	public static final int TIMEOUT_MS = 4000;
	public static final int MAX_RETRIES = 2;
	public static final String CACHE_DIR = "remote";
	/**
	 * 1024 * 1024 * 5 = 5,242,880, the limit handed to FileUtils.limitDirectorySize for the cache
	 * directory.
	 */
	public static final long MAX_CACHE_SIZE = 1024 * 1024 * 5;
	private static RemoteDataManager instance = null;

	private RequestQueue requestQueue = null;
	private Context context = null;
	/**
	 * Registered callbacks. It is read and changed only inside synchronized methods, so a dispatch
	 * loop never meets a concurrent add or remove.
	 */
	private ArrayList<RemoteCallback> listeners = null;

	private RemoteDataManager(Context context) {
		// Keeping the application context rather than the caller's stops a long-lived singleton
		// from holding on to an Activity.
		this.context = context.getApplicationContext();
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this.context);
		}
		listeners = new ArrayList<>();
		// Trimming happens only here, once per instance creation; files written afterwards are not
		// checked against the limit.
		FileUtils.limitDirectorySize(getCachePath(), MAX_CACHE_SIZE, true);
	}

	/**
	 * Lazily creates the singleton with double-checked locking on the class; once an instance
	 * exists, the context passed on later calls is ignored.
	 */
	public static RemoteDataManager getInstance(Context context) {
		if (instance == null) {
			synchronized (RemoteDataManager.class) {
				if (instance == null) {
					instance = new RemoteDataManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Null entries are skipped; the same loop shape is used for success and cache-update dispatch.
	 */
	private synchronized void dispatchError(String url, VolleyError error) {
		for (RemoteCallback callback : listeners) {
			if (callback != null) {
				callback.onError(url, error);
			}
		}
	}

	private synchronized void dispatchResponse(String url, Object response) {
		for (RemoteCallback callback : listeners) {
			if (callback != null) {
				callback.onSuccess(url, response);
			}
		}
	}

	private synchronized void dispatchCacheUpdate(String url, Object response) {
		for (RemoteCallback callback : listeners) {
			if (callback != null) {
				callback.onCacheUpdate(url, response);
			}
		}
	}

	private String getCachePath() {
		return context.getCacheDir().toString() + File.separator + CACHE_DIR;
	}

	/**
	 * Returns the parsed object cached for url, or null when url is null, the file is missing or
	 * empty, or its content is not a JSON object; any read or parse error is printed and
	 * swallowed.
	 */
	public JSONObject readCachedJson(String url) {
		JSONObject obj = null;
		if (url != null) {
			// cache files are named after the hash code of the URL
			String cacheName = getCachePath() + File.separator + url.hashCode();
			File cacheFile = new File(cacheName);
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(cacheFile);
				int size = fis.available();
				if (size > 0) {
					byte[] buffer = new byte[fis.available()];
					fis.read(buffer, 0, size);
					// Decodes with the platform default charset, the same one the
					// OutputStreamWriter in writeCachedJson uses, so round trips match.
					String content = new String(buffer);
					JSONTokener parser = new JSONTokener(content);
					obj = new JSONObject(parser);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return obj;
	}

	/**
	 * Writes json.toString() to the file for url, overwriting earlier content because append is
	 * false. Returns false only when url or json is null or FileUtils.createFile fails.
	 */
	public boolean writeCachedJson(String url, JSONObject json) {
		boolean success = false;
		if (url != null && json != null) {
			String cacheName = getCachePath() + File.separator + url.hashCode();
			File cacheFile = new File(cacheName);
			if (!FileUtils.createFile(cacheName)) {
				Log.w(LOG_TAG, "create cache file for: " + cacheName + " failed !");
			} else {
				FileOutputStream fos = null;
				OutputStreamWriter writer = null;
				try {
					fos = new FileOutputStream(cacheFile, false);
					writer = new OutputStreamWriter(fos);
					String content = json.toString();
					writer.write(content, 0, content.length());
					writer.flush();
					fos.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closing the writer also closes fos; the separate close of fos covers the
					// case where the writer was never created.
					if (writer != null) {
						try {
							writer.close();
						} catch (Exception e) {
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
						}
					}
				}
				// success is reported once the cache file exists, even if writing failed
				success = true;
			}
		}
		return success;
	}

	/**
	 * After this the queue field is null: requestJsonArray and requestString then do nothing, and
	 * cancelRequest swallows the resulting exception.
	 */
	public synchronized void shutdown() {
		listeners.clear();
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		instance = null;
	}

	/**
	 * Adding the same callback twice is a no-op, so each callback is told about each result once.
	 */
	public synchronized void addListener(RemoteCallback callback) {
		if (!listeners.contains(callback)) {
			listeners.add(callback);
		}
	}

	public synchronized void removeListener(RemoteCallback callback) {
		listeners.remove(callback);
	}

	/**
	 * Uses the default timeout and retries and reports both success and error to listeners.
	 */
	public void postJson(String url, Map<String, String> params) {
		postJsonWithRetry(url, params, true, true, TIMEOUT_MS, MAX_RETRIES);
	}

	/**
	 * Lets the caller silence success or error callbacks while keeping the default timeout and
	 * retries; no cache file is read or written here.
	 */
	public void postJsonCached(String url, Map<String, String> params,
			boolean callbackOnSuccess, boolean callbackOnError) {
		postJsonWithRetry(url, params, callbackOnSuccess, callbackOnError,
				TIMEOUT_MS, MAX_RETRIES);
	}

	public void postJsonWithRetry(String url, Map<String, String> params,
			boolean callbackOnSuccess, boolean callbackOnError,
			int timeoutMs, int maxRetries) {
		if (DataListenerRegistry.isDebugEnabled()) {
			Log.d(LOG_TAG, "post a post json object request: " + url
					+ ", params: " + params);
		}
		// A null listener leaves Volley nobody to deliver that outcome to, so a false flag
		// silences that kind of callback for this request only.
		Response.Listener<JSONObject> listener = callbackOnSuccess ? new JsonObjectListener(
				url)
				: null;
		ErrorListener errorListener = callbackOnError ? new ErrorListener(url)
				: null;
		// Non-positive values fall back to the defaults, e.g. timeoutMs 0 becomes 4000 and
		// maxRetries -1 becomes 2, so a request with zero retries cannot be asked for here.
		timeoutMs = timeoutMs <= 0 ? TIMEOUT_MS : timeoutMs;
		maxRetries = maxRetries <= 0 ? MAX_RETRIES : maxRetries;
		// Volley adds timeout times multiplier to the timeout on each retry, so with the defaults
		// the attempts wait 4000, then 8000, then 16000 ms.
		DefaultRetryPolicy policy = new DefaultRetryPolicy(timeoutMs, maxRetries, 1.0f);
		SyncJsonRequest request = new SyncJsonRequest(url, params, listener,
				errorListener, policy);
		// Tagging with the URL lets cancelRequest(url) drop this request together with any other
		// pending request for the same URL.
		request.setTag(url);
		requestQueue.add(request);
	}

	public void requestJsonArray(String url, boolean callbackOnSuccess,
			boolean callbackOnError) {
		// A null queue, as after shutdown, makes this call a no-op.
		if (requestQueue != null) {
			if (DataListenerRegistry.isDebugEnabled()) {
				Log.d(LOG_TAG, "post a get json array request: " + url);
			}
			Response.Listener<JSONArray> listener = callbackOnSuccess ? new JsonArrayListener(
					url)
					: null;
			ErrorListener errorListener = callbackOnError ? new ErrorListener(
					url) : null;
			// Built from a URL alone, this issues a GET and keeps Volley's default retry policy
			// rather than the one the POST path sets.
			JsonArrayRequest request = new JsonArrayRequest(url, listener, errorListener);
			request.setTag(url);
			requestQueue.add(request);
		}
	}

	public void getJsonArray(String url) {
		requestJsonArray(url, true, true);
	}

	public void requestJsonObject(String url, boolean callbackOnSuccess,
			boolean callbackOnError) {
		if (DataListenerRegistry.isDebugEnabled()) {
			Log.d(LOG_TAG, "post a get json object request: " + url);
		}
		Response.Listener<JSONObject> listener = callbackOnSuccess ? new JsonObjectListener(
				url)
				: null;
		ErrorListener errorListener = callbackOnError ? new ErrorListener(url)
				: null;
		// method 0 is GET
		JsonObjectRequest request = new JsonObjectRequest(
				0, url, (org.json.JSONObject) null,
				listener, errorListener);
		request.setTag(url);
		requestQueue.add(request);
	}

	public void getJsonObject(String url) {
		requestJsonObject(url, true, true);
	}

	public void requestString(String url, boolean callbackOnSuccess,
			boolean callbackOnError) {
		if (requestQueue != null) {
			if (DataListenerRegistry.isDebugEnabled()) {
				Log.d(LOG_TAG, "post a get string request: " + url);
			}
			Response.Listener<String> listener = callbackOnSuccess ? new StringListener(
					url)
					: null;
			ErrorListener errorListener = callbackOnError ? new ErrorListener(
					url) : null;
			// method 0 is GET
			StringRequest request = new StringRequest(
					0, url, listener, errorListener);
			request.setTag(url);
			requestQueue.add(request);
		}
	}

	public void getString(String url) {
		requestString(url, true, true);
	}

	/**
	 * request is a tag, that is the URL a request was made with; every queued request carrying it
	 * is cancelled and its listeners are not called.
	 */
	public void cancelRequest(String request) {
		if (DataListenerRegistry.isDebugEnabled()) {
			Log.d(LOG_TAG, "cancel a request: " + request);
		}
		try {
			requestQueue.cancelAll(request);
		} catch (Exception e) {
		}
	}

	/**
	 * result is a JSONObject, JSONArray or String, depending on which request method produced it.
	 */
	public interface RemoteCallback {
		public void onSuccess(String url, Object result);

		public void onError(String url, VolleyError error);

		public void onCacheUpdate(String url, Object result);
	}

	/**
	 * Each listener instance captures its request's URL so the shared dispatch methods can tell
	 * callbacks which request finished.
	 */
	private class ErrorListener implements Response.ErrorListener {
		private String url = null;

		public ErrorListener(String url) {
			super();
			this.url = url;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			dispatchError(url, error);
		}
	}

	private class JsonObjectListener implements
			Response.Listener<JSONObject> {
		private String url = null;

		public JsonObjectListener(String url) {
			super();
			this.url = url;
		}

		@Override
		public void onResponse(JSONObject response) {
			dispatchResponse(url, response);
		}
	}

	private class JsonArrayListener implements Response.Listener<JSONArray> {
		private String url = null;

		public JsonArrayListener(String url) {
			super();
			this.url = url;
		}

		@Override
		public void onResponse(JSONArray response) {
			dispatchResponse(url, response);
		}
	}

	private class StringListener implements Response.Listener<String> {
		private String url = null;

		public StringListener(String url) {
			super();
			this.url = url;
		}

		@Override
		public void onResponse(String response) {
			dispatchResponse(url, response);
		}
	}
}
