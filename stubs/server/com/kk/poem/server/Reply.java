package com.kk.poem.server;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import mockwebserver3.MockResponse;
import okio.Buffer;

/**
 * Part of the stand-in for the app's server: the answers it writes. Every endpoint answers HTTP 200
 * with the envelope {"status", "message", "data"} as UTF-8 JSON; a login also sets the session
 * cookie, both names in one Set-Cookie header, because the app keeps one value of that header.
 */
public final class Reply {
    public static final int OK = 200;
    public static final int NOT_LOGGED_IN = -597;
    /** A request the server refuses: something missing, or not the user's to do. */
    public static final int NOT_ALLOWED = -500;
    /** A request whose sign parameter does not match (Call.signed). */
    public static final int SIGN_ERROR = 403;

    static final String SESSION_COOKIE = "poembbs_session_id";
    static final String UDB_COOKIE = "UDBSESSIONID";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Reply() {
    }

    public static MockResponse ok(Object data) {
        return envelope(OK, "成功", data);
    }

    public static MockResponse error(int status, String message) {
        return envelope(status, message, null);
    }

    public static MockResponse notLoggedIn() {
        return error(NOT_LOGGED_IN, "请先登录");
    }

    public static MockResponse signError() {
        return error(SIGN_ERROR, "签名错误");
    }

    public static MockResponse envelope(int status, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("message", message);
        body.put("data", data);
        return new MockResponse.Builder()
                .setHeader("Content-Type", "application/json; charset=UTF-8")
                .body(GSON.toJson(body))
                .build();
    }

    /** The reply with the cookie that makes the app send this session on its later requests. */
    public static MockResponse withSession(MockResponse reply, String sessionId) {
        return reply.newBuilder()
                .setHeader("Set-Cookie", SESSION_COOKIE + "=" + sessionId + "; "
                        + UDB_COOKIE + "=" + sessionId + "; Path=/")
                .build();
    }

    public static MockResponse file(byte[] content, String contentType) {
        return new MockResponse.Builder()
                .setHeader("Content-Type", contentType)
                .body(new Buffer().write(content))
                .build();
    }

    public static MockResponse httpError(int code) {
        return new MockResponse.Builder().code(code).build();
    }
}
