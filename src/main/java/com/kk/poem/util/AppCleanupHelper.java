package com.kk.poem.util;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.kk.poem.analytics.ErrorLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Decodes gzip-compressed response bodies; the requests ask for gzip.
 */
public class AppCleanupHelper {

    public static boolean isGzip(Map<String, String> headers) {
        String encoding = headers == null ? null : headers.get("Content-Encoding");
        return encoding != null && encoding.toLowerCase().contains("gzip");
    }

    public static boolean needsDecoding(Map<String, String> headers) {
        return isGzip(headers);
    }

    /**
     * The unzipped body as text in the charset of its Content-Type; null when it cannot be
     * unzipped.
     */
    public static String decompress(NetworkResponse response) {
        GZIPInputStream in = null;
        try {
            in = new GZIPInputStream(new ByteArrayInputStream(response.data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toString(HttpHeaderParser.parseCharset(response.headers));
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }

    public static String decodeBody(NetworkResponse response) {
        return decompress(response);
    }
}
