package com.kk.poem.server;

import java.io.File;

import mockwebserver3.MockResponse;

/**
 * Part of the stand-in for the app's server: the event page that the drawer's 活动 entry opens
 * (its address is the online parameter event_<channel>), data/events/index.html. Its buttons call
 * the app's JavaScript bridge.
 */
final class Events {

    private Events() {
    }

    static void register(Router router) {
        router.add("events.example", "s/hd/poem/index.html", Events::page);
    }

    static MockResponse page(Call call) throws Exception {
        File file = new File(call.store.dataDir, "events/index.html");
        return Reply.file(java.nio.file.Files.readAllBytes(file.toPath()), "text/html; charset=UTF-8");
    }
}
