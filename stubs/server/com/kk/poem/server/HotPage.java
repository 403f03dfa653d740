package com.kk.poem.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import mockwebserver3.MockResponse;

/**
 * Part of the stand-in for the app's server: the hot page (PoemHotFragment): its banner and the hot
 * poems (the most read, counted from the app's api/stat/dot.do calls); its recitations are
 * Recitations'.
 */
final class HotPage {
    /** How many poems the hot list holds; the hot page shows the first 5, its list screen all. */
    static final int HOT_POEMS = 20;

    private HotPage() {
    }

    static void register(Router router) {
        router.add("api/recommend/cover.do", HotPage::cover);
        // On the forum host the same path answers the forum banners.
        router.add("api.example", "api/recommend/list.do", HotPage::hotPoems);
        router.add("api/stat/dot.do", HotPage::dot);
    }

    /** PoemHotBannerRet: one {tp, url}. */
    static MockResponse cover(Call call) {
        return Reply.ok(call.store.cover);
    }

    /**
     * PoemHotRet: [{poemId, mingcheng, zuozhe, chaodai, zhaiyao}], most read first, named from the
     * poems the server holds (a poem it does not hold goes by its id: the app fills it from its own
     * database).
     */
    static MockResponse hotPoems(Call call) {
        List<Map.Entry<Integer, Integer>> reads = new ArrayList<>(call.store.poemReads.entrySet());
        Collections.sort(reads, (a, b) -> b.getValue() - a.getValue());
        List<Map<String, Object>> hot = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : reads.subList(0, Math.min(HOT_POEMS, reads.size()))) {
            Map<String, Object> poem = new LinkedHashMap<>();
            poem.put("poemId", entry.getKey());
            for (PoemSearch.Poem known : call.store.poems) {
                if (known.id == entry.getKey()) {
                    poem.put("mingcheng", known.mingcheng);
                    poem.put("zuozhe", known.zuozhe);
                    poem.put("chaodai", known.chaodai);
                    poem.put("zhaiyao", known.zhaiyao);
                }
            }
            hot.add(poem);
        }
        return Reply.ok(hot);
    }

    /** Usage counts: action 1 with val {"poemId": id} is a poem opened; other actions are ignored. */
    static MockResponse dot(Call call) {
        String val = call.param("val");
        if ("1".equals(call.param("action")) && val != null) {
            JsonElement parsed = JsonParser.parseString(val);
            if (parsed.isJsonObject() && ((JsonObject) parsed).has("poemId")) {
                int poemId = ((JsonObject) parsed).get("poemId").getAsInt();
                call.store.poemReads.merge(poemId, 1, Integer::sum);
            }
        }
        return Reply.ok(null);
    }
}
