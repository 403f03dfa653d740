package com.kk.poem.util;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.kk.poem.analytics.ErrorLogger;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Decodes gzip-compressed response bodies; the requests ask for gzip.
 */
public class AppCleanupHelper {

    public static boolean isGzip(Map<String, String> headers) {
        // A null header map counts as not gzip. The value match ignores case, so "x-gzip" also
        // passes.
        String encoding = headers == null ? null : headers.get("Content-Encoding");
        return encoding != null && encoding.toLowerCase().contains("gzip");
    }

    /**
     * The unzipped body as text in the charset of its Content-Type; null when it cannot be
     * unzipped.
     */
    public static String decompress(NetworkResponse response) {
        GZIPInputStream in = null;
        try {
            in = new GZIPInputStream(new ByteArrayInputStream(response.data));
            // parseCharset falls back to ISO-8859-1 when Content-Type names no charset.
            return new String(HttpPostUtil.readAll(in), HttpHeaderParser.parseCharset(response.headers));
        } catch (Exception e) {
            // Logs the file and line of this method as the error location.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
            // Truncated or non-gzip data ends here.
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }
}
