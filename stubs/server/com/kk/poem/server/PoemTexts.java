package com.kk.poem.server;

import java.util.LinkedHashMap;
import java.util.Map;

import mockwebserver3.MockResponse;

/**
 * Part of the stand-in for the app's server: a poem's text (api/poem/get.do), which the detail
 * screen fetches when its poem database has no text for the poem (PoemDetailFragment.loadYuanwen,
 * on api.example) and the read list fetches for a poem it does not hold (PoemReadListActivity,
 * on poem-api.example). Each of the two signs the poem id with its own key.
 */
final class PoemTexts {
    static final String DETAIL_SIGN_KEY = "YOUR_SIGN_SALT";
    static final String READLIST_SIGN_KEY = "SIGN_SALT_PLACEHOLDER";
    static final int NO_POEM = 404;

    private PoemTexts() {
    }

    static void register(Router router) {
        router.add("api.example", "api/poem/get.do", call -> poem(call, DETAIL_SIGN_KEY));
        router.add("poem-api.example", "api/poem/get.do", call -> poem(call, READLIST_SIGN_KEY));
    }

    /** PoemYuanwenRet: {data: {mingcheng, zuozhe, chaodai, yuanwen, zhaiyao}} of the poem id. */
    static MockResponse poem(Call call, String signKey) {
        String id = call.param("id");
        if (id == null || !call.signed(id + signKey)) {
            return Reply.signError();
        }
        for (PoemSearch.Poem poem : call.store.poems) {
            if (String.valueOf(poem.id).equals(id)) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("mingcheng", poem.mingcheng);
                data.put("zuozhe", poem.zuozhe);
                data.put("chaodai", poem.chaodai);
                data.put("yuanwen", poem.yuanwen);
                data.put("zhaiyao", poem.zhaiyao);
                return Reply.ok(data);
            }
        }
        return Reply.error(NO_POEM, "没有这首诗词：" + id);
    }
}
