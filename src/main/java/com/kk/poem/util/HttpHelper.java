/*
 * Static helpers send one HTTP request each: a GET for text or bytes, or a POST of a string or an
 * Apache entity. Each returns the status code, or -1 if an exception was thrown before a status
 * was read. The holder is filled only on status 200. Any exception is caught and sent to
 * ErrorLogger, so callers see only the return code.
 */
package com.kk.poem.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import com.kk.poem.analytics.ErrorLogger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	/**
	 * Applied only as the connect timeout; no read timeout is set.
	 */
	private final static int TIMEOUT_MS = 30000;

	/**
	 * The holder must be non-null whenever the server answers 200, because it is written without a
	 * check.
	 */
	public static int fetchText(String url, Holder<String> content) {
		int result = -1;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setRequestMethod("GET");
			result = connection.getResponseCode();
			if (result == 200) {
				BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuffer sb = new StringBuffer();
				String l;
				// readLine drops line terminators, so lines are joined with no separator and the
				// body loses its line breaks.
				while ((l = br.readLine()) != null) {
					sb.append(l);
				}
				content.value = sb.toString();
			}
		} catch (Exception e) {
			// The Throwable is created here, so the logged file and line point to this catch
			// block, not to where e was thrown.
			StackTraceElement e2 = (new Throwable()).getStackTrace()[0];
			ErrorLogger.log(e2.getFileName() + ":" + e2.getLineNumber(), e.toString());
		}
		return result;
	};

	public static int postText(String url, String content, Holder<String> responseText) {
		int result = -1;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
			outputStream.write(content.getBytes("UTF-8"));
			outputStream.flush();
			outputStream.close();
			result = connection.getResponseCode();
			// A null holder means the body is never read; only the status is returned.
			if (responseText != null && result == 200) {
				BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuffer sb = new StringBuffer();
				String l;
				while ((l = br.readLine()) != null) {
					sb.append(l);
				}
				responseText.value = sb.toString();
			}
		} catch (Exception e) {
			StackTraceElement e2 = (new Throwable()).getStackTrace()[0];
			ErrorLogger.log(e2.getFileName() + ":" + e2.getLineNumber(), e.toString());
		}
		return result;
	};

	public static int postEntity(String url, HttpEntity content, Holder<String> responseText) {
		int result = -1;
		try {
			// Unlike the other helpers, this one sends through Apache DefaultHttpClient, with the
			// entity as the body.
			HttpPost post = new HttpPost(url);
			post.setEntity(content);
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
			DefaultHttpClient client = new DefaultHttpClient(params);
			HttpResponse response = client.execute(post);
			result = response.getStatusLine().getStatusCode();
			if (result == 200) {
				// The body is consumed even when no holder is given, which lets the response
				// finish.
				String s = EntityUtils.toString(response.getEntity(), "UTF-8");
				if (responseText != null)
					responseText.value = s;
			}
		} catch (Exception e) {
			StackTraceElement e2 = (new Throwable()).getStackTrace()[0];
			ErrorLogger.log(e2.getFileName() + ":" + e2.getLineNumber(), e.toString());
		}
		return result;
	}

	public static int fetchBytes(String url, Holder<ByteArrayBuffer> content) {
		int result = -1;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(TIMEOUT_MS);
			c.setRequestMethod("GET");
			result = c.getResponseCode();
			if (result == 200) {
				InputStream is = c.getInputStream();
				int len1 = 0;
				byte[] buffer = new byte[1024];
				// Starts at capacity 0 and grows as chunks are appended, so its backing array is
				// usually larger than the data.
				ByteArrayBuffer baf = new ByteArrayBuffer(0);
				while ((len1 = is.read(buffer)) != -1) {
					baf.append(buffer, 0, len1);
				}
				// Copying into a buffer sized exactly to the data means the caller's buffer has no
				// spare capacity.
				ByteArrayBuffer baf2 = new ByteArrayBuffer(baf.length());
				baf2.append(baf.buffer(), 0, baf.length());
				content.value = baf2;
			}
		} catch (Exception e) {
			StackTraceElement e2 = (new Throwable()).getStackTrace()[0];
			ErrorLogger.log(e2.getFileName() + ":" + e2.getLineNumber(), e.toString());
		}
		return result;
	};
}
