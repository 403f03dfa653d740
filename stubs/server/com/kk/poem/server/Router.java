package com.kk.poem.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import mockwebserver3.MockResponse;

/**
 * Part of the stand-in for the app's server: finds the handler of a request by its path (without
 * leading slashes, so "//api/x.do" is "api/x.do"). A route given with a host wins over the same
 * path without one, for the paths that mean different things on two hosts. Routes do not depend on
 * the method: a HEAD gets the headers of the GET.
 */
public final class Router {

    public interface Handler {
        MockResponse handle(Call call) throws Exception;
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    public void add(String path, Handler handler) {
        routes.put(path, handler);
    }

    public void add(String host, String path, Handler handler) {
        routes.put(host + "/" + path, handler);
    }

    /** A handler for every path that starts with the given one. */
    public void addPrefix(String pathPrefix, Handler handler) {
        prefixes.put(pathPrefix, handler);
    }

    MockResponse dispatch(Call call) {
        Handler handler = routes.get(call.host + "/" + call.path);
        if (handler == null) {
            handler = routes.get(call.path);
        }
        if (handler == null) {
            for (Map.Entry<String, Handler> entry : prefixes.entrySet()) {
                if (call.path.startsWith(entry.getKey())) {
                    handler = entry.getValue();
                    break;
                }
            }
        }
        if (handler == null) {
            System.err.println("PoemServer: no endpoint for " + call.host + "/" + call.path);
            return Reply.httpError(404);
        }
        try {
            MockResponse reply = handler.handle(call);
            if ("HEAD".equals(call.request.getMethod())) {
                // The same headers, with the length of the body that a GET would get, and no body.
                return reply.newBuilder().body("")
                        .setHeader("Content-Length", reply.getBody() == null ? 0 : reply.getBody().getContentLength())
                        .build();
            }
            return reply;
        } catch (Exception e) {
            System.err.println("PoemServer: " + call.host + "/" + call.path + " failed");
            e.printStackTrace();
            return Reply.httpError(500);
        }
    }
}
