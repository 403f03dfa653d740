package com.kk.poem.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mockwebserver3.MockResponse;

/**
 * Part of the stand-in for the app's server: the recommended-apps list of TradeActivity
 * (appRecommend/listkk.do on dict.example), read from data/apps.json and paged by startIndex and
 * limit.
 */
final class AppWall {

    private AppWall() {
    }

    static class App {
        public String appName;
        public String iconUrl;
        public String slogan;
        public String url;
    }

    static void register(Router router) {
        router.add("dict.example", "appRecommend/listkk.do", AppWall::list);
    }

    static MockResponse list(Call call) throws Exception {
        File file = new File(call.store.dataDir, "apps.json");
        List<App> all = Arrays.asList(Reply.GSON.fromJson(
                new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), App[].class));
        int from = Math.min(all.size(), Math.max(0, call.intParam("startIndex", 0)));
        int to = Math.min(all.size(), from + Math.max(1, call.intParam("limit", 10)));
        return Reply.ok(new ArrayList<>(all.subList(from, to)));
    }
}
