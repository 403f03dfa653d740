/*
 * Sends a POST either as a URL-encoded form or as a multipart body with text fields and one file.
 * It reports start, upload progress, success and failure through a listener. post checks its
 * inputs, opens the connection, and adds cookie and user-agent headers in applyHeaders. It then
 * writes the body with the write helpers and reads the reply in handleResponse. cancel sets a flag
 * that stops the file copy after its current chunk and skips reading the response. The cancel
 * flag, listener and cookie are instance fields, so every call on an instance shares them.
 */
package com.kk.poem.util;

import android.text.TextUtils;
import android.util.Log;

import com.kk.poem.data2.CookieStore;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpPostUtil {
	private final static String TAG = "HttpPostUtil";

	private static final int BUFFER_SIZE = 1024 * 4;

	public static final String CONTENT_TYPE = "Content-Type";

	/**
	 * This params key gives the form field name of the file part. Like the CONTENT_TYPE key, it is
	 * left out of the text parts and used only in the file part's header.
	 */
	public static final String KEY_CONTENT_NAME = "Key-Content-Name";

	/**
	 * Each part starts with this delimiter, which is the boundary declared in the Content-Type
	 * header with two hyphens in front. The two strings must change together.
	 */
	private static final String PART_HEAD = "-----------------------------123821742118716\r\n";
	private static final String PART_MID = "";
	private static final String PART_TAIL = "";
	private static final String CRLF = "\r\n";
	/**
	 * The closing delimiter has "--" after the boundary, which ends the multipart body.
	 */
	private static final String PART_EXTRA = "-----------------------------123821742118716--\r\n";

	/**
	 * The connect timeout is 60 s; the read timeout is 3 minutes, which allows slow replies after
	 * large uploads.
	 */
	private static final int CONNECT_TIMEOUT_MS = 1000 * 60;
	private static final int READ_TIMEOUT_MS = 1000 * 60 * 3;

	private static final String TEXT_PLAIN_TYPE = "text/plain";
	private static final String FORM_URLENCODED_TYPE = "application/x-www-form-urlencoded";
	private static final String MULTIPART_FORM_TYPE = "multipart/form-data";

	private boolean cancelled;
	private ProgressListener listener;
	private String cookie;

	public static interface ProgressListener {
		public static final int STATUS_START = 100;
		public static final int STATUS_PROGRESS = 101;
		public static final int STATUS_SUCCESS = 102;
		public static final int STATUS_FAILURE = 103;

		/**
		 * Passed as result_code when an exception stops the request, so it is separate from real
		 * HTTP statuses.
		 */
		public static final int ERROR_CODE = 2000;

		/**
		 * During progress, finished and total are byte counts; on success they are fixed at 100
		 * and 100, and result_code holds the HTTP status.
		 */
		public void onProgress(int status, long finished, long total, int result_code, String response);
	}

	/**
	 * Each pair is encoded and followed by '&', so {a=1, b=x y} becomes "a=1&b=x+y&" with a
	 * trailing '&'. The encoded text is ASCII, so default-charset bytes are enough.
	 */
	private void writeFormFields(OutputStream outputStream, Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			sb.append('&');
		}
		outputStream.write(sb.toString().getBytes());
	}

	/**
	 * Writes the part header from the two special params keys, then streams the file in 4 KB
	 * chunks. Progress is reported after each chunk, using file.length() as the total.
	 */
	private void writeFilePart(OutputStream outputStream, Map<String, String> params, File file) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append(PART_HEAD);
		sb.append("Content-Disposition: form-data; name=\"" + params.get(KEY_CONTENT_NAME) + "\"; filename=\"" + file.getName() + "\"");
		sb.append(CRLF);
		sb.append((CONTENT_TYPE + ": " + params.get(CONTENT_TYPE)));
		sb.append(CRLF + CRLF);
		outputStream.write(sb.toString().getBytes());

		FileInputStream fileInputStream = new FileInputStream(file);
		BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);

		long totalBytes = file.length();
		int finishedBytes = 0;
		int len;
		byte[] buf = new byte[BUFFER_SIZE];
		while ((len = bufferedInputStream.read(buf, 0, BUFFER_SIZE)) != -1) {
			finishedBytes += len;
			outputStream.write(buf, 0, len);
			// Checked after the chunk is written, so a cancel sends one more chunk and skips that
			// chunk's progress callback.
			if (cancelled)
				break;
			if (listener != null)
				listener.onProgress(ProgressListener.STATUS_PROGRESS, finishedBytes, totalBytes, 0, null);
		}
		bufferedInputStream.close();
		fileInputStream.close();
	}

	private void applyHeaders(HttpURLConnection connection) {
		// The cookie is read fresh for every request and also kept in the field.
		cookie = CookieStore.getCookie();
		connection.setRequestProperty("Cookie", cookie);
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("User-Agent", AppState.userAgent);
	}

	/**
	 * Reads to end of stream; the caller closes the stream.
	 */
	public static byte[] readAll(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[1024];
		int length = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((length = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, length);
		}
		return bos.toByteArray();
	}

	/**
	 * Writes one part per entry except the two special keys. Values are written raw, with no
	 * encoding.
	 */
	private void writeTextPart(OutputStream outputStream, Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (CONTENT_TYPE.equals(entry.getKey()) || KEY_CONTENT_NAME.equals(entry.getKey()))
				continue;
			sb.append(PART_HEAD);
			sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"");
			sb.append(CRLF + CRLF);
			sb.append(entry.getValue());
			sb.append(CRLF);
		}
		outputStream.write(sb.toString().getBytes());
	}

	private void handleResponse(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();

		// Only 200 counts as success. Any other status is reported as a failure with that code and
		// no body.
		if (code == 200) {
			InputStream inStream = connection.getInputStream();
			byte[] response = readAll(inStream);
			inStream.close();
			String result = new String(response, "UTF-8");
			if (Logger3.isDebug())
				Log.i(TAG, "handleResponse: result:" + result);
			if (listener != null)
				listener.onProgress(ProgressListener.STATUS_SUCCESS, 100, 100, code, result);
		} else {
			if (listener != null)
				listener.onProgress(ProgressListener.STATUS_FAILURE, 0, 0, code, null);
		}
	}

	public void cancel() {
		cancelled = true;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public void post(String url, Map<String, String> params, String filePath) {
		boolean hasFile = false;
		long totalBytes = 0;
		File file = null;
		// The file counts only if it exists and is non-empty. Otherwise the params go as a plain
		// URL-encoded form.
		if (!TextUtils.isEmpty(filePath)) {
			file = new File(filePath);
			if (file.exists()) {
				totalBytes = file.length();
				if (totalBytes > 0) {
					hasFile = true;
				}
			}
		}

		// These early returns send nothing and never call the listener.
		if (params.isEmpty() && !hasFile) {
			Logger3.log("HttpPostUtil map is empty and no file upload error!");
			return;
		} else if (hasFile) {
			if (!params.containsKey(CONTENT_TYPE) || !params.containsKey(KEY_CONTENT_NAME)) {
				Logger3.log("HttpPostUtil map missing Content-Type or Content-Name key-value!");
				return;
			}
		}

		// Cleared so that a cancel from an earlier call does not abort this one.
		cancelled = false;

		if (listener != null)
			listener.onProgress(ProgressListener.STATUS_START, 0, totalBytes, 0, null);

		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			urlConnection.setReadTimeout(READ_TIMEOUT_MS);
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			applyHeaders(urlConnection);
			if (!hasFile) {
				urlConnection.setRequestProperty(CONTENT_TYPE, FORM_URLENCODED_TYPE);
			} else {
				urlConnection.setRequestProperty(CONTENT_TYPE, MULTIPART_FORM_TYPE + ";boundary=" + "---------------------------123821742118716");
				// Chunked streaming sends the body as it is written rather than buffering it all,
				// which keeps memory flat for large files.
				urlConnection.setChunkedStreamingMode(BUFFER_SIZE);
			}
			urlConnection.connect();

			DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
			if (!hasFile) {
				writeFormFields(outputStream, params);
			} else {
				writeTextPart(outputStream, params);

				writeFilePart(outputStream, params, new File(filePath));
				// This CRLF ends the file content before the closing delimiter.
				outputStream.write(CRLF.getBytes());

				outputStream.write(PART_EXTRA.getBytes());
			}
			outputStream.flush();
			outputStream.close();
			// A cancelled upload ends here with no success or failure callback.
			if (cancelled)
				return;

			handleResponse(urlConnection);
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null)
				listener.onProgress(ProgressListener.STATUS_FAILURE, 0, 0, ProgressListener.ERROR_CODE, null);
		} finally {
			// The connection is released on every exit, including the return after a cancel.
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}
}
