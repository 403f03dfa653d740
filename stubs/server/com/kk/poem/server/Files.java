package com.kk.poem.server;

import java.io.File;

import mockwebserver3.MockResponse;

/**
 * Part of the stand-in for the app's server: files that ship in stubs/server/data/res, under res/,
 * and the user agreement's page (data/kkcpc/lisence-mobile.html).
 */
final class Files {

    private Files() {
    }

    static void register(Router router) {
        router.addPrefix("res/", Files::get);
        router.add("dict.example", "kkcpc/lisence-mobile.html", Files::get);
    }

    static MockResponse get(Call call) throws Exception {
        File file = new File(call.store.dataDir, call.path);
        if (!file.isFile()) {
            return Reply.httpError(404);
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=UTF-8"
                : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        return Reply.file(java.nio.file.Files.readAllBytes(file.toPath()), type);
    }
}
