package com.kk.poem.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mockwebserver3.MockResponse;

/**
 * Part of the stand-in for the app's server: the online poem search (api/poem/query.do,
 * SearchResultFragment) over the poems the server holds (Store.poems: data/poems.json, the poems
 * of the app's bundled database).
 */
public final class PoemSearch {
    /** The key that the app signs its search with (SearchResultFragment.searchOnline). */
    static final String SIGN_KEY = "SIGN_SALT_PLACEHOLDER";

    /** The search types of the query's type parameter. */
    static final int CONTENT = 1;
    static final int TITLE = 2;
    static final int AUTHOR = 3;

    /** A poem the server holds: the columns of the app's poem table that the search reads. */
    public static class Poem {
        public int id;
        public String mingcheng;
        public String zuozhe;
        /** The dynasty, which the poem's text (PoemTexts) answers with. */
        public String chaodai;
        /** How popular the poem is; the best known come first. */
        public int shipin;
        public String zhaiyao;
        public String yuanwen;
        /** 1 when the poem has a recitation. */
        public int voice;
    }

    private PoemSearch() {
    }

    static void register(Router router) {
        router.add("api/poem/query.do", PoemSearch::query);
    }

    /**
     * SearchPoemRet: {data: [{id, mingcheng, zuozhe, zhaiyao, voice}]}, the poems whose title
     * (type 2), author (3), text (1) or any of these (4) holds every word of s, best known first.
     */
    static MockResponse query(Call call) {
        String s = call.param("s");
        if (s == null || !call.signed(s + SIGN_KEY)) {
            return Reply.signError();
        }
        int type = call.intParam("type", 4);
        List<Poem> found = new ArrayList<>();
        for (Poem poem : call.store.poems) {
            if (matches(poem, s.trim().split("\\s+"), type)) {
                found.add(poem);
            }
        }
        Collections.sort(found, (a, b) -> b.shipin - a.shipin);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Poem poem : found) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", poem.id);
            row.put("mingcheng", poem.mingcheng);
            row.put("zuozhe", poem.zuozhe);
            row.put("zhaiyao", poem.zhaiyao);
            row.put("voice", poem.voice);
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data", rows);
        return Reply.ok(data);
    }

    private static boolean matches(Poem poem, String[] words, int type) {
        for (String word : words) {
            boolean title = poem.mingcheng.contains(word);
            boolean author = poem.zuozhe.contains(word);
            boolean content = poem.yuanwen.contains(word);
            boolean found = type == TITLE ? title : type == AUTHOR ? author : type == CONTENT ? content
                    : title || author || content;
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
