/*
 * URL string helpers for pulling out, replacing or removing the host part, making root-relative
 * paths absolute, and URL-encoding and decoding text. setUrlParam, together with its two aliases,
 * replaces or adds a single query parameter. appendRandom uses setUrlParam to add a random value.
 * Methods return their input unchanged when it is null, empty or not in the expected form.
 */
package com.kk.poem.util;

import android.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Random;

public class StringUtil {
    private static final String TAG = "StrUtil";

    public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    public static final byte[] CDATA_START = {'<', '!', '[', 'C', 'D', 'A', 'T', 'A', '['};
    public static final byte[] CDATA_END = {']', ']', '>'};

    /**
     * The fixed seed gives the same sequence of numbers on every process start, so appendRandom
     * produces the same values in the same order each launch.
     */
    private static Random random =  new Random(Integer.MAX_VALUE);

    private static int nextRandom() {
        return random.nextInt();
    }

    public static String extractHost(String url) {
        String host = null;
        if (url != null && url.length() >= 1) {
            int pos = url.indexOf("://");
            if (pos >= 0) {
                int begin = pos + 3;
                pos = url.indexOf("/", begin);

                int end = pos < 0 ? url.length() : pos;
                host = url.substring(begin, end);
            }
        }

        return host;
    }

    public static String toAbsoluteUrl(String url, String host) {
        if (url != null && url.length() >= 1 && host != null && host.length() >= 1) {
            if (url.startsWith("/")) {
                url = "http://" + host + url;
            }
        }

        return url;
    }

    public static String setUrlParam(String url, String paramName, String paramValue) {
        if (url == null || url.length() < 1 || paramName == null || paramName.length() < 1
                || paramValue == null) {
            Log.e(TAG, "Invalid param. url: " + url + ", paramName: " + paramName + ", paramValue: "
                    + paramValue);
            return url;
        }

        // Only an initial capacity; the buffer grows if the encoded value is longer.
        int bufLength = url.length() + paramName.length() + paramValue.length() * 3 + 20;
        StringBuffer sb = new StringBuffer(bufLength);
        String segment = "&" + paramName + "=";

        // An occurrence preceded by "&" or "?" is found and removed before the new value is added.
        int index = url.indexOf(segment);
        if (index < 0) {
            index = url.indexOf("?" + paramName + "=");
        }
        if (index >= 0) {
            sb.append(url.substring(0, index));

            int pos = index + paramName.length();
            pos = url.indexOf("&", pos);
            if (pos >= 0) {
                // The character kept here is the "&" or "?" that started the removed parameter, so
                // the next parameter keeps its separator.
                sb.append(url.charAt(index));
                sb.append(url.substring(pos + 1));
            }
        } else {
            sb.append(url);
        }

        // Drops the leading "&", leaving "name=".
        segment = segment.substring(1);

        char lastChar = '&';
        if (sb.length() > 0) {
            lastChar = sb.charAt(sb.length() - 1);
        }
        
        // A "?" anywhere in the rebuilt URL means a query already exists, so "&" is used as the
        // separator.
        if (sb.indexOf("?") >= 0) {
            sb.append('&');
        } else {
            sb.append('?');
        }
        
        sb.append(segment);
        // Only the value is encoded; the name is appended as given.
        paramValue = urlEncode(paramValue);
        sb.append(paramValue);

        return sb.toString();
    }

    // Other names the callers use for setUrlParam.
    public static String appendParam(String url, String paramName, String paramValue) { return setUrlParam(url, paramName, paramValue); }
    public static String appendQueryParam(String url, String paramName, String paramValue) { return setUrlParam(url, paramName, paramValue); }

    /**
     * Null and empty strings are returned as they are; if encoding fails, the input is returned
     * unchanged after logging.
     */
    public static String urlEncode(String string) {
        if (string != null && string.length() >= 1) {
            try {
                string = URLEncoder.encode(string, "UTF-8");
            } catch (Exception e) {
                Log.e(TAG, "Exception ", e);
            }
        }

        return string;
    }

    public static String replaceHost(String url, String host) {
        if (url != null && url.length() >= 1) {
            if (url.startsWith("/")) {
                url = "http://" + host + url;
            } else {
                int pos = url.indexOf("://");
                if (pos >= 0) {
                    int index = pos + 3;

                    StringBuffer sb = new StringBuffer();
                    sb.append(url.substring(0, index));
                    sb.append(host);

                    pos = url.indexOf("/", index);
                    if (pos < 0) {
                        url = sb.toString();
                    } else {
                        sb.append(url.substring(pos));
                        url = sb.toString();
                    }
                }
            }
        }

        return url;
    }

    /**
     * Null and empty strings are returned as they are; if decoding fails, the input is returned
     * unchanged after logging.
     */
    public static String urlDecode(String string) {
        if (string != null && string.length() >= 1) {
            try {
                string = URLDecoder.decode(string, "UTF-8");
            } catch (Exception e) {
                Log.e(TAG, "Exception ", e);
            }
        }

        return string;
    }

    public static String stripHost(String url, String host) {
        if (url != null && url.length() >= 1) {
            int pos = url.indexOf("://");
            if (pos >= 0) {
                if (host != null && host.length() > 0) {
                    boolean matchHost = ((pos + 3) == url.indexOf(host, pos + 3));
                    if (matchHost) {
                        url = url.substring(pos + host.length() + 3);
                    }
                } else {
                    int index = pos + 3;
                    pos = url.indexOf("/", index);
                    if (pos >= 0) {
                        url = url.substring(pos);
                    }
                }
            }
        }

        return url;
    }

    /**
     * Sets or replaces the "random" parameter with the next int from the shared generator, which
     * may be negative.
     */
    public static String appendRandom(String url) {
        url = setUrlParam(url, "random", "" + nextRandom());
        return url;
    }


}
