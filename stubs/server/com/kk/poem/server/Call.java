package com.kk.poem.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mockwebserver3.RecordedRequest;
import okhttp3.MultipartReader;
import okio.Buffer;

/**
 * Part of the stand-in for the app's server: one request as the endpoints read it, with its host,
 * its path (leading slashes dropped), its query and form parameters (the fields of a multipart
 * body too, whose file parts are kept apart), and the session user from its Cookie header.
 */
public final class Call {
    public final RecordedRequest request;
    public final Store store;
    public final String host;
    public final String path;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    Call(RecordedRequest request, Store store) {
        this.request = request;
        this.store = store;
        this.host = request.getUrl().host();
        this.path = request.getUrl().encodedPath().replaceFirst("^/+", "");
        readParams(request.getUrl().encodedQuery());
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            readParams(request.getBody() == null ? null : request.getBody().utf8());
        } else if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            readParts(type.substring(type.indexOf("boundary=") + "boundary=".length()));
        }
    }

    /** A part with a filename is a file; any other part is a field. */
    private void readParts(String boundary) {
        if (request.getBody() == null) {
            return;
        }
        try (MultipartReader reader = new MultipartReader(new Buffer().write(request.getBody()), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                Matcher name = PART_NAME.matcher(disposition);
                if (!name.find()) {
                    continue;
                }
                if (disposition.contains("filename=")) {
                    files.put(name.group(1), part.body().readByteArray());
                } else {
                    params.put(name.group(1), part.body().readUtf8());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void readParams(String encoded) {
        if (encoded == null) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public String header(String name) {
        return request.getHeaders().get(name);
    }

    /** A query or form parameter, or null when it is absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The content of a file part of a multipart body, or null when it is absent. */
    public byte[] file(String name) {
        return files.get(name);
    }

    public int intParam(String name, int defaultValue) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
    }

    /** The session id from the Cookie header (poembbs_session_id or UDBSESSIONID), or null. */
    public String sessionId() {
        String cookie = header("Cookie");
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && (pair[0].equals(Reply.SESSION_COOKIE) || pair[0].equals(Reply.UDB_COOKIE))) {
                return pair[1];
            }
        }
        return null;
    }

    /** The logged-in user of this request, or null. */
    public User user() {
        return store.sessionUser(sessionId());
    }

    /** Who a praise is counted for: the logged-in user's id, else the device's uuid parameter. */
    public String praiser() {
        User user = user();
        return user != null ? user.userId : param("uuid");
    }

    /** Whether the sign parameter is the MD5 of the text, as the app signs its requests. */
    public boolean signed(String text) {
        return md5Hex(text.getBytes(StandardCharsets.UTF_8)).equals(param("sign"));
    }

    /** The MD5 of the bytes in lower-case hex. */
    static String md5Hex(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page that pageNo (from 1) and pageSize ask for, of the given list. */
    public <T> List<T> page(List<T> all, int defaultPageSize) {
        int pageNo = Math.max(1, intParam("pageNo", 1));
        int pageSize = Math.max(1, intParam("pageSize", defaultPageSize));
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        return new ArrayList<>(all.subList(from, to));
    }
}
