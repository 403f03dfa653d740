package com.kk.poem.server;

import mockwebserver3.MockResponse;

/**
 * Part of the stand-in for the app's server: the host of the online config stand-in
 * (com.umeng.onlineconfig.OnlineConfigAgent), which answers the parameters in the store.
 */
final class OnlineConfig {

    private OnlineConfig() {
    }

    static void register(Router router) {
        router.add("onlineconfig.umeng.example", "params", call -> Reply.ok(call.store.onlineConfig));
    }
}
