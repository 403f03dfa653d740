package com.kk.poem.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mockwebserver3.MockResponse;

/**
 * Part of the stand-in for the app's server: what readers write about a poem ("与君语"), listed per
 * poem, as the poem's most praised ("wonderful") ones and as one feed of all poems.
 */
final class PoemComments {
    /** How many of a poem's most praised comments head its list. */
    static final int WONDERFUL = 3;

    private PoemComments() {
    }

    static void register(Router router) {
        router.add("api/article/poemArticleList.do", PoemComments::ofPoem);
        router.add("api/article/poemArticleWonderList.do", PoemComments::wonderful);
        router.add("api/article/poemAllArticleList.do", PoemComments::all);
        router.add("api/article/getPoemArticleCount.do", PoemComments::count);
        router.add("api/article/addPoemArticle.do", PoemComments::add);
    }

    /** Every written (not recited) post about a poem, newest first. */
    private static List<Article> newestFirst(Store store) {
        List<Article> list = new ArrayList<>();
        for (Article article : store.articles.values()) {
            if (article.topicId == null && article.poemId > 0 && !article.isRecitation()) {
                list.add(article);
            }
        }
        Collections.reverse(list);
        return list;
    }

    private static List<Article> ofPoem(Store store, int poemId) {
        List<Article> list = new ArrayList<>();
        for (Article article : newestFirst(store)) {
            if (article.poemId == poemId) {
                list.add(article);
            }
        }
        return list;
    }

    /** PoemArticle with its comment count. */
    private static List<Map<String, Object>> views(Call call, List<Article> articles) {
        String praiser = call.praiser();
        User viewer = call.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Article article : articles) {
            Map<String, Object> view = Views.poemArticle(call.store, article, praiser, viewer);
            view.put("comment", ForumViews.commentCount(call.store, article.articleId));
            list.add(view);
        }
        return list;
    }

    /** PoemArticleRet: the posts about poemId, newest first, or oldest first with sort 3. */
    static MockResponse ofPoem(Call call) {
        List<Article> list = ofPoem(call.store, call.intParam("poemId", 0));
        if (call.intParam("sort", 2) == 3) {
            Collections.reverse(list);
        }
        return Reply.ok(views(call, call.page(list, 10)));
    }

    /** PoemArticleRet: the most praised posts about poemId that have any praise. */
    static MockResponse wonderful(Call call) {
        List<Article> list = new ArrayList<>();
        for (Article article : ofPoem(call.store, call.intParam("poemId", 0))) {
            if (!article.praisedBy.isEmpty()) {
                list.add(article);
            }
        }
        list.sort(Comparator.comparingInt((Article a) -> a.praisedBy.size()).reversed());
        return Reply.ok(views(call, list.subList(0, Math.min(WONDERFUL, list.size()))));
    }

    /** PoemArticleRet: the posts about every poem, newest first. */
    static MockResponse all(Call call) {
        return Reply.ok(views(call, call.page(newestFirst(call.store), 10)));
    }

    /** PoemArticleCountRet {count}: how many posts there are about poemId. */
    static MockResponse count(Call call) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", ofPoem(call.store, call.intParam("poemId", 0)).size());
        return Reply.ok(data);
    }

    /** AddReplyPoemArticleRet {vo}: the session user writes "content" about poemId. */
    static MockResponse add(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        int poemId = call.intParam("poemId", 0);
        String content = call.param("content");
        if (poemId <= 0 || content == null || content.trim().isEmpty()) {
            return Reply.error(Reply.NOT_ALLOWED, "请填写内容");
        }
        for (Article article : ofPoem(call.store, poemId)) {
            if (user.userId.equals(article.createdUserId)) {
                if (content.equals(article.content)) {
                    return Reply.error(ForumArticles.DUPLICATE, "请勿重复发表");
                }
                break;
            }
        }
        Article article = new Article();
        article.articleId = call.store.newId();
        article.poemId = poemId;
        article.content = content;
        article.createdUserId = user.userId;
        article.createdTime = System.currentTimeMillis();
        call.store.articles.put(article.articleId, article);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("vo", views(call, Collections.singletonList(article)).get(0));
        return Reply.ok(data);
    }
}
