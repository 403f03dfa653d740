package com.kk.poem.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's server: the JSON shapes of the forum's records (Topic, Article,
 * Comment, Group, GroupChat, RelatedUser in com.kk.poem.net.netbean), seen by a given viewer, and
 * the counts that are worked out from the store rather than kept.
 */
final class ForumViews {

    private ForumViews() {
    }

    /** The replies of a topic, in order of posting. */
    static List<Article> repliesOf(Store store, String topicId) {
        List<Article> list = new ArrayList<>();
        for (Article article : store.articles.values()) {
            if (topicId.equals(article.topicId)) {
                list.add(article);
            }
        }
        return list;
    }

    /** The time of a topic's last reply, or its creation when it has none. */
    static long lastActivity(Store store, Topic topic) {
        long time = topic.createdTime;
        for (Article article : repliesOf(store, topic.topicId)) {
            time = Math.max(time, article.createdTime);
        }
        return time;
    }

    static int commentCount(Store store, String articleId) {
        int count = 0;
        for (Comment comment : store.comments.values()) {
            if (articleId.equals(comment.articleId)) {
                count++;
            }
        }
        return count;
    }

    /** Topic, seen by the logged-in viewer (or null). */
    static Map<String, Object> topic(Store store, Topic topic, User viewer) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("topicId", topic.topicId);
        view.put("title", topic.title);
        view.put("description", topic.description);
        view.put("cover", topic.cover);
        view.put("type", topic.type);
        view.put("status", topic.status);
        view.put("groupId", topic.groupId);
        view.put("top", topic.top);
        view.put("topTime", topic.topTime);
        view.put("createdTime", topic.createdTime);
        view.put("updatedTime", lastActivity(store, topic));
        view.put("reply", repliesOf(store, topic.topicId).size());
        view.put("view", topic.view);
        view.put("followStatus", viewer != null && topic.followers.contains(viewer.userId) ? 1 : 0);
        Views.putCreator(store, view, topic.createdUserId);
        return view;
    }

    static List<Map<String, Object>> topics(Store store, List<Topic> topics, User viewer) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Topic topic : topics) {
            list.add(topic(store, topic, viewer));
        }
        return list;
    }

    /** Article (a reply in a topic), seen by the given praiser (user id or device uuid) and viewer. */
    static Map<String, Object> article(Store store, Article article, String praiser, User viewer) {
        Map<String, Object> view = Views.poemArticle(store, article, praiser, viewer);
        Topic topic = article.topicId == null ? null : store.topics.get(article.topicId);
        if (topic != null) {
            view.put("topicTitle", topic.title);
            view.put("topicType", topic.type);
        }
        view.put("comment", commentCount(store, article.articleId));
        return view;
    }

    static List<Map<String, Object>> articles(Call call, List<Article> articles) {
        String praiser = call.praiser();
        User viewer = call.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Article article : articles) {
            list.add(article(call.store, article, praiser, viewer));
        }
        return list;
    }

    static Map<String, Object> comment(Store store, Comment comment) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("commentId", comment.commentId);
        view.put("content", comment.content);
        view.put("createdTime", comment.createdTime);
        Views.putCreator(store, view, comment.createdUserId);
        Comment ref = comment.refCommentId == null ? null : store.comments.get(comment.refCommentId);
        if (ref != null) {
            view.put("refContent", ref.content);
            User refUser = store.users.get(ref.createdUserId);
            if (refUser != null) {
                view.put("refNickname", refUser.nickname);
            }
        }
        return view;
    }

    /** How many topics a group holds. */
    static int topicCount(Store store, Group group) {
        int count = 0;
        for (Topic topic : store.topics.values()) {
            if (group.groupId.equals(topic.groupId)) {
                count++;
            }
        }
        return count;
    }

    /** Group, seen by the logged-in viewer (or null). */
    static Map<String, Object> group(Store store, Group group, User viewer) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("groupId", group.groupId);
        view.put("name", group.name);
        view.put("description", group.description);
        view.put("img", group.img);
        view.put("status", group.status);
        view.put("joinStatus", viewer != null && group.members.containsKey(viewer.userId) ? 1 : 0);
        view.put("topicCount", topicCount(store, group));
        view.put("memberCount", group.members.size());
        view.put("createdTime", group.createdTime);
        Views.putCreator(store, view, group.createdUserId);
        return view;
    }

    /**
     * GroupChat: the chat room of a group. role 1 its owner, 0 a member or one who asked to join
     * (the app marks an applicant 0 too), -1 neither; -2 for someone not logged in.
     */
    static Map<String, Object> groupChat(Store store, Group group, User viewer) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("groupId", group.groupId);
        view.put("name", group.name);
        view.put("img", group.img);
        view.put("description", group.description);
        int role = -2;
        if (viewer != null) {
            role = viewer.userId.equals(group.createdUserId) ? 1
                    : group.chatMembers.containsKey(viewer.userId)
                    || group.chatApplications.containsValue(viewer.userId) ? 0 : -1;
        }
        view.put("role", role);
        view.put("memberCount", group.chatMembers.size());
        long last = group.createdTime;
        for (Long joined : group.chatMembers.values()) {
            last = Math.max(last, joined);
        }
        view.put("lastReplyTime", last);
        return view;
    }

    /**
     * RelatedUser, seen by the logged-in viewer (or null): followStatus 1 neither follows, 2 the
     * viewer follows, 3 they follow the viewer, 4 both; createdTime is when the relation began.
     */
    static Map<String, Object> relatedUser(Store store, User user, User viewer, long createdTime) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("userId", user.userId);
        view.put("nickname", user.nickname);
        view.put("portrait", user.portrait);
        view.put("sportrait", user.sportrait);
        view.put("fans", store.fansOf(user.userId));
        view.put("follow", user.following.size());
        int followStatus = 1;
        if (viewer != null) {
            boolean mine = store.follows(viewer.userId, user.userId);
            boolean theirs = store.follows(user.userId, viewer.userId);
            followStatus = mine && theirs ? 4 : mine ? 2 : theirs ? 3 : 1;
        }
        view.put("followStatus", followStatus);
        int topicCount = 0;
        for (Topic topic : store.topics.values()) {
            if (user.userId.equals(topic.createdUserId)) {
                topicCount++;
            }
        }
        view.put("articleCount", Views.articleCount(store, user.userId));
        view.put("topicCount", topicCount);
        view.put("createdTime", createdTime);
        return view;
    }
}
