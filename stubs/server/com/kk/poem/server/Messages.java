package com.kk.poem.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mockwebserver3.MockResponse;

/**
 * Part of the stand-in for the app's server: the notification centre. What others do to a user's
 * posts, topics and profile (comments, praises, follows, replies, reviews) becomes a message for
 * that user through the hooks below, which the other endpoints call; each message counts as unread
 * until the list of its kind is read. Requests to join a chat room are read from the groups.
 */
final class Messages {
    static final String[] COUNTERS = {"commentCount", "praiseCount", "fansCount", "topicReplyMy",
            "topicReplyFollow", "topicAudit", "newEvent", "poemCommentCount", "poemPraiseCount"};

    private Messages() {
    }

    static void register(Router router) {
        router.add("api/message/getMsgInfo.do", Messages::counts);
        router.add("api/message/commentMsgList.do", call -> comments(call, "commentCount"));
        router.add("api/message/poemCommentMsgList.do", call -> comments(call, "poemCommentCount"));
        router.add("api/message/praiseMsgList.do", call -> praises(call, "praiseCount"));
        router.add("api/message/poemPraiseMsgList.do", call -> praises(call, "poemPraiseCount"));
        router.add("api/message/fansMsgList.do", Messages::fans);
        router.add("api/message/othersMsgList.do", Messages::others);
        router.add("api/message/imMsgList.do", Messages::chatRequests);
    }

    /** MessageCountRet: the session user's unread notices by kind, or -597 without a session. */
    static MockResponse counts(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String counter : COUNTERS) {
            counts.put(counter, 0);
        }
        for (Message message : call.store.messages) {
            if (user.userId.equals(message.userId) && !message.read) {
                counts.merge(message.kind, 1, Integer::sum);
            }
        }
        return Reply.ok(counts);
    }

    /** MessageCommentRet: the comments on the session user's posts (of one kind), newest first. */
    static MockResponse comments(Call call, String kind) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Message message : newestFirst(call.store, user, kind)) {
            Comment comment = call.store.comments.get(message.commentId);
            Article article = call.store.articles.get(message.articleId);
            if (comment != null && article != null) {
                Map<String, Object> view = ForumViews.comment(call.store, comment);
                view.put("articleId", article.articleId);
                view.put("poemId", article.poemId);
                view.put("topicType", topicType(call.store, article));
                view.put("articleContent", article.content);
                view.put("articleImg", article.img);
                list.add(view);
            }
        }
        read(call.store, user, kind);
        return Reply.ok(call.page(list, 10));
    }

    /** MessagePraiseRet: who praised the session user's posts (of one kind), newest first. */
    static MockResponse praises(Call call, String kind) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Message message : newestFirst(call.store, user, kind)) {
            Article article = call.store.articles.get(message.articleId);
            if (article != null) {
                Map<String, Object> view = new LinkedHashMap<>();
                view.put("articleId", article.articleId);
                view.put("poemId", article.poemId);
                view.put("topicType", topicType(call.store, article));
                view.put("content", article.content);
                view.put("img", article.img);
                view.put("createdTime", message.createdTime);
                Views.putCreator(call.store, view, message.fromUserId);
                list.add(view);
            }
        }
        read(call.store, user, kind);
        return Reply.ok(call.page(list, 10));
    }

    /** FocusUserListRet: the users who followed the session user and still do, newest first. */
    static MockResponse fans(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        Set<String> listed = new LinkedHashSet<>();
        for (Message message : newestFirst(call.store, user, "fansCount")) {
            User fan = call.store.users.get(message.fromUserId);
            if (fan != null && fan.following.contains(user.userId) && listed.add(fan.userId)) {
                list.add(ForumViews.relatedUser(call.store, fan, user, message.createdTime));
            }
        }
        read(call.store, user, "fansCount");
        return Reply.ok(call.page(list, 10));
    }

    /**
     * SystemTopicRet: the session user's system notices, newest first: the review of a topic
     * (tp 1, pass 1 or 0) and a new fan (tp 4, msg).
     */
    static MockResponse others(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Message message : newestFirst(call.store, user, "topicAudit", "fansCount")) {
            Map<String, Object> view = new LinkedHashMap<>();
            if (message.kind.equals("topicAudit")) {
                Topic topic = call.store.topics.get(message.topicId);
                if (topic == null) {
                    continue;
                }
                view.put("tp", 1);
                view.put("topicId", topic.topicId);
                view.put("topicTitle", topic.title);
                view.put("topicDesc", topic.description);
                view.put("pass", message.pass);
            } else {
                User fan = call.store.users.get(message.fromUserId);
                if (fan == null) {
                    continue;
                }
                view.put("tp", 4);
                view.put("msg", fan.nickname + " 关注了你");
            }
            list.add(view);
        }
        read(call.store, user, "topicAudit", "fansCount");
        return Reply.ok(call.page(list, 10));
    }

    /** RongImNewMessageRet: the open requests to join the chat rooms of the session user's groups (tp 82). */
    static MockResponse chatRequests(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Group group : call.store.groups.values()) {
            if (!user.userId.equals(group.createdUserId)) {
                continue;
            }
            for (Map.Entry<String, String> application : group.chatApplications.entrySet()) {
                User applicant = call.store.users.get(application.getValue());
                if (applicant != null) {
                    Map<String, Object> view = new LinkedHashMap<>();
                    view.put("tp", 82);
                    view.put("userId", applicant.userId);
                    view.put("nickname", applicant.nickname);
                    view.put("portrait", applicant.portrait);
                    view.put("sportrait", applicant.sportrait);
                    view.put("groupName", group.name);
                    view.put("applyId", application.getKey());
                    list.add(0, view);
                }
            }
        }
        return Reply.ok(call.page(list, 10));
    }

    // Hooks for the endpoints where others act

    /** A new unread notice for userId of the given kind, caused by fromUserId; none for one's own doing. */
    static Message add(Store store, String userId, String kind, String fromUserId) {
        if (userId == null || userId.equals(fromUserId)) {
            return null;
        }
        Message message = new Message();
        message.userId = userId;
        message.kind = kind;
        message.fromUserId = fromUserId;
        store.messages.add(message);
        return message;
    }

    /** A comment tells the author of the post, and the author of the comment it answers. */
    static void commented(Store store, Comment comment) {
        Article article = store.articles.get(comment.articleId);
        String kind = article.topicId != null ? "commentCount" : "poemCommentCount";
        Set<String> told = new LinkedHashSet<>();
        told.add(article.createdUserId);
        Comment ref = comment.refCommentId == null ? null : store.comments.get(comment.refCommentId);
        if (ref != null) {
            told.add(ref.createdUserId);
        }
        for (String userId : told) {
            Message message = add(store, userId, kind, comment.createdUserId);
            if (message != null) {
                message.articleId = article.articleId;
                message.commentId = comment.commentId;
            }
        }
    }

    /** A praise by a signed-in user tells the author of the post; a device's praise tells no one. */
    static void praised(Store store, Article article, String praiser) {
        if (store.users.containsKey(praiser)) {
            Message message = add(store, article.createdUserId,
                    article.topicId != null ? "praiseCount" : "poemPraiseCount", praiser);
            if (message != null) {
                message.articleId = article.articleId;
            }
        }
    }

    /** A reply in a topic tells its author, its followers, and the replier's fans (a friend's news). */
    static void replied(Store store, Topic topic, Article reply) {
        List<Message> told = new ArrayList<>();
        told.add(add(store, topic.createdUserId, "topicReplyMy", reply.createdUserId));
        for (String follower : topic.followers) {
            if (!follower.equals(topic.createdUserId)) {
                told.add(add(store, follower, "topicReplyFollow", reply.createdUserId));
            }
        }
        for (User user : store.users.values()) {
            if (user.following.contains(reply.createdUserId)) {
                told.add(add(store, user.userId, "newEvent", reply.createdUserId));
            }
        }
        for (Message message : told) {
            if (message != null) {
                message.topicId = topic.topicId;
                message.articleId = reply.articleId;
            }
        }
    }

    /** A moderator's review tells the topic's author whether it passed. */
    static void reviewed(Store store, Topic topic) {
        Message message = add(store, topic.createdUserId, "topicAudit", null);
        message.topicId = topic.topicId;
        message.pass = topic.status == Topic.PUBLISHED ? 1 : 0;
    }

    /** Marks the user's notices of these kinds read, as reading their list does. */
    static void read(Store store, User user, String... kinds) {
        for (Message message : newestFirst(store, user, kinds)) {
            message.read = true;
        }
    }

    private static List<Message> newestFirst(Store store, User user, String... kinds) {
        List<String> wanted = Arrays.asList(kinds);
        List<Message> list = new ArrayList<>();
        for (Message message : store.messages) {
            if (user.userId.equals(message.userId) && wanted.contains(message.kind)) {
                list.add(0, message);
            }
        }
        return list;
    }

    /** The topicType of a post as its own view gives it. */
    private static Object topicType(Store store, Article article) {
        return ForumViews.article(store, article, null, null).get("topicType");
    }
}
