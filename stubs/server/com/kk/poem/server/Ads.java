package com.kk.poem.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mockwebserver3.MockResponse;

/**
 * Stands in for the ad server of the app's ad library (com.kk.kkads, AdLoader) on ads.example: every
 * position gets the store's house ads (one unless a test asks for more), whose image is
 * data/res/house_ad.png and whose click opens a landing page served here, one address per ad; or,
 * when the store says so, the position is handed to GDT (fillType 1, no items). The sessions'
 * reports are kept in the store. The ad server's answers are the bare JSON of AdLoader.AdResponse,
 * with no envelope.
 */
final class Ads {
    static final String HOST = "ads.example";
    static final String IMAGE_URL = "http://ads.example/res/house_ad.png";
    static final String LANDING_URL = "http://ads.example/ads/landing.html";

    private Ads() {
    }

    static void register(Router router) {
        router.add(HOST, "ads/list.do", Ads::list);
        router.add(HOST, "ads/report.do", Ads::report);
        router.add(HOST, "ads/landing.html", Ads::landing);
    }

    /** AdResponse: {reqId, fillType, items: [{adsId, imageUrl, targetUrl, actionType}]}. */
    static MockResponse list(Call call) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("reqId", call.store.newId());
        List<Map<String, Object>> items = new ArrayList<>();
        if (call.store.adsByGdt) {
            answer.put("fillType", 1);
        } else {
            answer.put("fillType", 0);
            for (int id = 1; id <= call.store.houseAds; id++) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("adsId", id);
                item.put("imageUrl", IMAGE_URL);
                item.put("targetUrl", LANDING_URL + "?ad=" + id);
                // 1: the app opens targetUrl in its own web page (ResultActivity)
                item.put("actionType", 1);
                items.add(item);
            }
        }
        answer.put("items", items);
        return json(answer);
    }

    /** A session's results: its ids and the codes of its start (the show) and end (click, skip, ...). */
    static MockResponse report(Call call) {
        Map<String, String> report = new LinkedHashMap<>();
        for (String name : new String[] {"reqId", "adsId", "start", "end"}) {
            if (call.param(name) != null) {
                report.put(name, call.param(name));
            }
        }
        call.store.adReports.add(report);
        return json(new LinkedHashMap<String, Object>());
    }

    static MockResponse landing(Call call) {
        String page = "<html><head><meta charset=\"UTF-8\"><title>推广</title></head>"
                + "<body><h1>推广</h1><p>这是推广内容的落地页。</p></body></html>";
        return Reply.file(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
    }

    private static MockResponse json(Object body) {
        return Reply.file(Reply.GSON.toJson(body).getBytes(StandardCharsets.UTF_8),
                "application/json; charset=UTF-8");
    }
}
