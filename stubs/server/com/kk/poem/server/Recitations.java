package com.kk.poem.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mockwebserver3.MockResponse;

/**
 * Part of the stand-in for the app's server: recitations. Uploads are kept with their mp3 and
 * listed per poem, per user, all together and as recommended reciters, with their play and praise
 * counts; the standard recitation of a poem is served under its voice URL. Praise and delete apply
 * to posts of every kind.
 */
final class Recitations {
    static final int ARTICLE_NOT_FOUND = -551;

    /** Poem ids whose standard recitation is served; the voice URL names one by a salted MD5. */
    static final int MAX_POEM_ID = 99999;
    private static final String VOICE_SALT = "VOICE_SALT_PLACEHOLDER";
    /** The voice file names of all those poems, made when the server starts. */
    private static final Set<String> VOICE_NAMES = voiceNames();

    private Recitations() {
    }

    /** The answer about a post that does not exist, or no longer does. */
    static MockResponse noArticle() {
        return Reply.error(ARTICLE_NOT_FOUND, "帖子不存在或已删除");
    }

    static void register(Router router) {
        router.add("api/article/addPoemAudio.do", Recitations::upload);
        router.add("api/audio/list.do", Recitations::ofPoem);
        router.add("api/audio/poemAllAudioList.do", call -> page(call, newestFirst(call.store)));
        router.add("api/audio/pubList.do", Recitations::mine);
        router.add("api/audio/userPubList.do", Recitations::ofUser);
        router.add("api/audio/dot.do", Recitations::played);
        router.add("api/reciterecom/list.do", Recitations::reciters);
        router.add("api/article/delete.do", Recitations::delete);
        router.add("api/article/praise.do", call -> praise(call, true));
        router.add("api/article/unpraise.do", call -> praise(call, false));
        router.addPrefix("audio/", Recitations::recording);
        router.addPrefix("voice/", Recitations::voice);
    }

    /**
     * AddReplyPoemArticleRet {vo}: a multipart post of poemId, content and the mp3 as part "audio"
     * by a logged-in user becomes a recitation.
     */
    static MockResponse upload(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        byte[] audio = call.file("audio");
        if (audio == null || audio.length == 0) {
            return Reply.error(Reply.NOT_ALLOWED, "请先录音");
        }
        Article article = new Article();
        article.articleId = call.store.newId();
        article.poemId = Integer.parseInt(call.param("poemId"));
        article.content = call.param("content");
        article.audio = "http://upload.example/audio/" + article.articleId + ".mp3";
        article.createdUserId = user.userId;
        article.createdTime = System.currentTimeMillis();
        call.store.articles.put(article.articleId, article);
        call.store.recordings.put(article.articleId, audio);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("vo", Views.poemArticle(call.store, article, call.praiser(), user));
        return Reply.ok(data);
    }

    /** PoemArticleRet: the recitations of poemId; sort 1 most praised first, 3 oldest first, else newest first. */
    static MockResponse ofPoem(Call call) {
        int poemId = call.intParam("poemId", 0);
        List<Article> list = new ArrayList<>();
        for (Article article : newestFirst(call.store)) {
            if (article.poemId == poemId) {
                list.add(article);
            }
        }
        int sort = call.intParam("sort", 2);
        if (sort == 1) {
            list.sort(Comparator.comparingInt((Article a) -> a.praisedBy.size()).reversed());
        } else if (sort == 3) {
            Collections.reverse(list);
        }
        return page(call, list);
    }

    /** PoemArticleRet: the session user's recitations, newest first, or -597 without a session. */
    static MockResponse mine(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        return page(call, byUser(call.store, user.userId));
    }

    /** PoemArticleRet: the recitations of user fuid, newest first. */
    static MockResponse ofUser(Call call) {
        return page(call, byUser(call.store, call.param("fuid")));
    }

    /** A recitation was played: its view count goes up. */
    static MockResponse played(Call call) {
        Article article = call.store.articles.get(call.param("articleId"));
        if (article == null) {
            return noArticle();
        }
        article.view++;
        return Reply.ok(null);
    }

    /** FocusUserListRet: the users who recited, the most praised first, as RelatedUser. */
    static MockResponse reciters(Call call) {
        Map<String, Integer> praise = new LinkedHashMap<>();
        for (Article article : newestFirst(call.store)) {
            praise.merge(article.createdUserId, article.praisedBy.size(), Integer::sum);
        }
        List<String> userIds = new ArrayList<>(praise.keySet());
        userIds.sort(Comparator.comparingInt((String id) -> praise.get(id)).reversed());
        User viewer = call.user();
        List<Map<String, Object>> page = new ArrayList<>();
        for (String userId : call.page(userIds, 6)) {
            User user = call.store.users.get(userId);
            if (user != null) {
                page.add(ForumViews.relatedUser(call.store, user, viewer, 0));
            }
        }
        return Reply.ok(page);
    }

    /** BasicResp: the author deletes one of their posts (and a recitation's recording). */
    static MockResponse delete(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        Article article = call.store.articles.get(call.param("articleId"));
        if (article == null) {
            return noArticle();
        }
        if (!user.userId.equals(article.createdUserId)) {
            return Reply.error(Reply.NOT_ALLOWED, "只有作者可以删除");
        }
        call.store.articles.remove(article.articleId);
        call.store.recordings.remove(article.articleId);
        return Reply.ok(null);
    }

    /** BasicResp: a praise (or its withdrawal) of a post, by the logged-in user or the device uuid. */
    static MockResponse praise(Call call, boolean praise) {
        String praiser = call.praiser();
        if (praiser == null || praiser.isEmpty()) {
            return Reply.notLoggedIn();
        }
        Article article = call.store.articles.get(call.param("articleId"));
        if (article == null) {
            return noArticle();
        }
        if (praise) {
            if (article.praisedBy.add(praiser)) {
                Messages.praised(call.store, article, praiser);
            }
            article.praisedAt.put(praiser, System.currentTimeMillis());
        } else {
            article.praisedBy.remove(praiser);
            article.praisedAt.remove(praiser);
        }
        return Reply.ok(null);
    }

    /** The uploaded mp3 of a recitation: audio/<articleId>.mp3. */
    static MockResponse recording(Call call) {
        String name = call.path.substring("audio/".length()).replaceFirst("\\.mp3$", "");
        byte[] audio = call.store.recordings.get(name);
        return audio == null ? Reply.httpError(404) : Reply.file(audio, "audio/mpeg");
    }

    /** The standard recitation of a poem: voice/<md5hex(poemId + salt)>.mp3 is data/voice.mp3. */
    static MockResponse voice(Call call) throws Exception {
        String name = call.path.substring("voice/".length()).replaceFirst("\\.mp3$", "");
        if (!VOICE_NAMES.contains(name)) {
            return Reply.httpError(404);
        }
        File file = new File(call.store.dataDir, "voice.mp3");
        return Reply.file(java.nio.file.Files.readAllBytes(file.toPath()), "audio/mpeg");
    }

    private static Set<String> voiceNames() {
        Set<String> names = new HashSet<>();
        for (int poemId = 1; poemId <= MAX_POEM_ID; poemId++) {
            names.add(Call.md5Hex((poemId + VOICE_SALT).getBytes(StandardCharsets.UTF_8)));
        }
        return names;
    }

    /** Every recitation, newest first. */
    private static List<Article> newestFirst(Store store) {
        List<Article> list = new ArrayList<>();
        for (Article article : store.articles.values()) {
            if (article.isRecitation()) {
                list.add(article);
            }
        }
        Collections.reverse(list);
        return list;
    }

    private static List<Article> byUser(Store store, String userId) {
        List<Article> list = new ArrayList<>();
        for (Article article : newestFirst(store)) {
            if (userId != null && userId.equals(article.createdUserId)) {
                list.add(article);
            }
        }
        return list;
    }

    private static MockResponse page(Call call, List<Article> list) {
        String praiser = call.praiser();
        User viewer = call.user();
        List<Map<String, Object>> page = new ArrayList<>();
        for (Article article : call.page(list, 10)) {
            page.add(Views.poemArticle(call.store, article, praiser, viewer));
        }
        return Reply.ok(page);
    }
}
