package com.kk.poem.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mockwebserver3.RecordedRequest;

/**
 * Part of the stand-in for the app's server: one request as the endpoints read it, with its host,
 * its path (leading slashes dropped), its query and form parameters, and the session user from
 * its Cookie header.
 */
public final class Call {
    public final RecordedRequest request;
    public final Store store;
    public final String host;
    public final String path;
    private final Map<String, String> params = new HashMap<>();

    Call(RecordedRequest request, Store store) {
        this.request = request;
        this.store = store;
        this.host = request.getUrl().host();
        this.path = request.getUrl().encodedPath().replaceFirst("^/+", "");
        readParams(request.getUrl().encodedQuery());
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            readParams(request.getBody() == null ? null : request.getBody().utf8());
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

    /** The page that pageNo (from 1) and pageSize ask for, of the given list. */
    public <T> List<T> page(List<T> all, int defaultPageSize) {
        int pageNo = Math.max(1, intParam("pageNo", 1));
        int pageSize = Math.max(1, intParam("pageSize", defaultPageSize));
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        return new ArrayList<>(all.subList(from, to));
    }
}
