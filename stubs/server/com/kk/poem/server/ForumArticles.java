package com.kk.poem.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mockwebserver3.MockResponse;

/**
 * Part of the stand-in for the app's server: the replies (articles) in forum topics, the comments
 * on posts of every kind, praise lists and reports. Praising and deleting a post are Recitations'.
 */
final class ForumArticles {
    static final int DUPLICATE = -549;

    private ForumArticles() {
    }

    static void register(Router router) {
        router.add("api/article/list.do", ForumArticles::ofTopic);
        router.add("api/article/lastPage.do", ForumArticles::lastPage);
        router.add("api/article/get.do", ForumArticles::get);
        router.add("api/article/add.do", ForumArticles::add);
        router.add("api/article/praiseList.do", ForumArticles::praisers);
        router.add("api/article/praiseCount.do", ForumArticles::praiseCount);
        router.add("api/article/pubList.do", ForumArticles::mine);
        router.add("api/article/userPubList.do", ForumArticles::ofUser);
        router.add("api/comment/list.do", ForumArticles::comments);
        router.add("api/comment/add.do", ForumArticles::comment);
        router.add("api/report/add.do", ForumArticles::report);
    }

    /** ArticleListRet: the replies of topicId; sort 1 most praised first, 3 oldest first, else newest first. */
    static MockResponse ofTopic(Call call) {
        String topicId = call.param("topicId");
        List<Article> list = topicId == null ? new ArrayList<>() : ForumViews.repliesOf(call.store, topicId);
        int sort = call.intParam("sort", 2);
        if (sort == 1) {
            list.sort(Comparator.comparingInt((Article a) -> a.praisedBy.size()).reversed());
        } else if (sort != 3) {
            Collections.reverse(list);
        }
        return Reply.ok(ForumViews.articles(call, call.page(list, 10)));
    }

    /** ArticlePageRet {pageNo}: how many pages of pageSize the replies of topicId fill (0 for none). */
    static MockResponse lastPage(Call call) {
        String topicId = call.param("topicId");
        int replies = topicId == null ? 0 : ForumViews.repliesOf(call.store, topicId).size();
        int pageSize = Math.max(1, call.intParam("pageSize", 10));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pageNo", (replies + pageSize - 1) / pageSize);
        return Reply.ok(data);
    }

    /** ArticleDetailRet: one post of any kind, counted as viewed; -551 when it does not exist. */
    static MockResponse get(Call call) {
        Article article = call.store.articles.get(call.param("articleId"));
        if (article == null) {
            return Recitations.noArticle();
        }
        article.view++;
        return Reply.ok(ForumViews.article(call.store, article, call.praiser(), call.user()));
    }

    /**
     * AddReplyArticleRet {vo}: a reply by the session user in topicId, its text in "content" and an
     * optional picture in part "img"; the same text twice in a row in one topic is -549.
     */
    static MockResponse add(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        String topicId = call.param("topicId");
        Topic topic = topicId == null ? null : call.store.topics.get(topicId);
        if (topic == null) {
            return Topics.noTopic();
        }
        String content = call.param("content");
        List<Article> replies = ForumViews.repliesOf(call.store, topicId);
        for (int i = replies.size() - 1; i >= 0; i--) {
            Article last = replies.get(i);
            if (user.userId.equals(last.createdUserId)) {
                if (content != null && content.equals(last.content)) {
                    return Reply.error(DUPLICATE, "请勿重复回复");
                }
                break;
            }
        }
        Article article = new Article();
        article.articleId = call.store.newId();
        article.topicId = topicId;
        article.content = content;
        article.img = Uploads.keepImage(call.store, call.file("img"));
        article.createdUserId = user.userId;
        article.createdTime = System.currentTimeMillis();
        call.store.articles.put(article.articleId, article);
        Messages.replied(call.store, topic, article);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("vo", ForumViews.article(call.store, article, call.praiser(), user));
        return Reply.ok(data);
    }

    /** FocusUserListRet: the logged-in users who praised articleId, as RelatedUser. */
    static MockResponse praisers(Call call) {
        Article article = call.store.articles.get(call.param("articleId"));
        if (article == null) {
            return Recitations.noArticle();
        }
        List<User> users = new ArrayList<>();
        for (String praiser : article.praisedBy) {
            User user = call.store.users.get(praiser);
            if (user != null) {
                users.add(user);
            }
        }
        Collections.reverse(users);
        User viewer = call.user();
        List<Map<String, Object>> page = new ArrayList<>();
        for (User user : call.page(users, 10)) {
            Long praisedAt = article.praisedAt.get(user.userId);
            page.add(ForumViews.relatedUser(call.store, user, viewer, praisedAt == null ? 0 : praisedAt));
        }
        return Reply.ok(page);
    }

    /** PraiseCountRet {count}: how often articleId was praised. */
    static MockResponse praiseCount(Call call) {
        Article article = call.store.articles.get(call.param("articleId"));
        if (article == null) {
            return Recitations.noArticle();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", article.praisedBy.size());
        return Reply.ok(data);
    }

    /** ArticleListRet: the session user's forum replies, newest first. */
    static MockResponse mine(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        return Reply.ok(ForumViews.articles(call, call.page(repliesBy(call.store, user.userId), 10)));
    }

    /** ArticleListRet: the forum replies of user fuid, newest first. */
    static MockResponse ofUser(Call call) {
        String fuid = call.param("fuid");
        List<Article> list = fuid == null ? new ArrayList<>() : repliesBy(call.store, fuid);
        return Reply.ok(ForumViews.articles(call, call.page(list, 10)));
    }

    private static List<Article> repliesBy(Store store, String userId) {
        List<Article> list = new ArrayList<>();
        for (Article article : store.articles.values()) {
            if (article.topicId != null && userId.equals(article.createdUserId)) {
                list.add(article);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** ArticleCommentListRet: the comments on articleId, newest first. */
    static MockResponse comments(Call call) {
        String articleId = call.param("articleId");
        List<Comment> list = new ArrayList<>();
        for (Comment comment : call.store.comments.values()) {
            if (comment.articleId.equals(articleId)) {
                list.add(comment);
            }
        }
        Collections.reverse(list);
        List<Map<String, Object>> page = new ArrayList<>();
        for (Comment comment : call.page(list, 10)) {
            page.add(ForumViews.comment(call.store, comment));
        }
        return Reply.ok(page);
    }

    /**
     * ArticleCommentRet {vo}: the session user's comment on articleId, answering commentId when
     * one is given; the same text twice in a row on one post is -549.
     */
    static MockResponse comment(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        Article article = call.store.articles.get(call.param("articleId"));
        if (article == null) {
            return Recitations.noArticle();
        }
        String content = call.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Reply.error(Reply.NOT_ALLOWED, "请填写评论内容");
        }
        Comment last = null;
        for (Comment comment : call.store.comments.values()) {
            if (comment.articleId.equals(article.articleId) && user.userId.equals(comment.createdUserId)) {
                last = comment;
            }
        }
        if (last != null && content.equals(last.content)) {
            return Reply.error(DUPLICATE, "请勿重复评论");
        }
        Comment comment = new Comment();
        comment.commentId = call.store.newId();
        comment.articleId = article.articleId;
        comment.content = content;
        comment.createdUserId = user.userId;
        comment.createdTime = System.currentTimeMillis();
        String refId = call.param("commentId");
        if (refId != null && call.store.comments.containsKey(refId)) {
            comment.refCommentId = refId;
        }
        call.store.comments.put(comment.commentId, comment);
        Messages.commented(call.store, comment);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("vo", ForumViews.comment(call.store, comment));
        return Reply.ok(data);
    }

    /** BasicResp: a report of a post (type 1) or a user (type 2), kept with who sent it. */
    static MockResponse report(Call call) {
        Map<String, String> report = new LinkedHashMap<>();
        report.put("type", call.param("type"));
        report.put("sourceId", call.param("sourceId"));
        User user = call.user();
        report.put("reporter", user != null ? user.userId : call.param("uuid"));
        call.store.reports.add(report);
        return Reply.ok(null);
    }
}
