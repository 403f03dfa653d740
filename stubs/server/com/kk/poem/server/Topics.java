package com.kk.poem.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import mockwebserver3.MockResponse;

/**
 * Part of the stand-in for the app's server: forum topics. Masters create normal topics, which
 * wait for a moderator (approveAuth 2) to pass or refuse them, and poetry collections; group
 * members create group topics. The feeds list what is published; each user also sees their own
 * topics in review. Also the forum banners, specials, and the news of followed topics and users.
 */
final class Topics {
    static final int TOPIC_NOT_FOUND = -552;
    static final int NOT_AUTHORISED = -548;

    private Topics() {
    }

    /** The answer about a topic that does not exist, or no longer does. */
    static MockResponse noTopic() {
        return Reply.error(TOPIC_NOT_FOUND, "话题不存在或已删除");
    }

    /**
     * The answer of the action of the session user on the topic of topicId: -597 without a
     * session, -552 without the topic.
     */
    private static MockResponse onTopic(Call call, BiFunction<User, Topic, MockResponse> action) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        Topic topic = call.store.topics.get(call.param("topicId"));
        if (topic == null) {
            return noTopic();
        }
        return action.apply(user, topic);
    }

    static void register(Router router) {
        router.add("api/topic/list.do", Topics::feed);
        router.add("api/topic/get.do", Topics::get);
        router.add("api/topic/add.do", Topics::add);
        router.add("api/topic/update.do", Topics::update);
        router.add("api/topic/delete.do", Topics::delete);
        router.add("api/topic/follow.do", call -> follow(call, true));
        router.add("api/topic/unfollow.do", call -> follow(call, false));
        router.add("api/topic/followList.do", Topics::followed);
        router.add("api/topic/pubList.do", Topics::published);
        router.add("api/topic/userFollowList.do", Topics::followed);
        router.add("api/topic/userPubList.do", Topics::published);
        router.add("api/topic/auditList.do", Topics::auditList);
        router.add("api/topic/audit.do", Topics::audit);
        router.add("api/special/list.do", Topics::special);
        // On the poem host the same path answers the hot poems (HotPage).
        router.add("api/recommend/list.do", Topics::banners);
        router.add("api/event/topicEventList.do", Topics::topicEvents);
        router.add("api/event/list.do", Topics::friendEvents);
    }

    /**
     * TopicListRet: top=1 the recommended topics, latest recommended first (20 a page); otherwise
     * all published topics outside groups, latest activity first.
     */
    static MockResponse feed(Call call) {
        Store store = call.store;
        List<Topic> list = new ArrayList<>();
        for (Topic topic : store.topics.values()) {
            if (topic.status == Topic.PUBLISHED && topic.type != Topic.GROUP
                    && (call.intParam("top", 0) != 1 || topic.top == 1)) {
                list.add(topic);
            }
        }
        if (call.intParam("top", 0) == 1) {
            list.sort(Comparator.comparingLong((Topic t) -> t.topTime).reversed());
        } else {
            list.sort(Comparator.comparingLong((Topic t) -> ForumViews.lastActivity(store, t)).reversed());
        }
        return Reply.ok(ForumViews.topics(store, call.page(list, 10), call.user()));
    }

    /** TopicDetailRet: one topic, counted as viewed; -552 when it does not exist. */
    static MockResponse get(Call call) {
        Topic topic = call.store.topics.get(call.param("topicId"));
        if (topic == null) {
            return noTopic();
        }
        topic.view++;
        return Reply.ok(ForumViews.topic(call.store, topic, call.user()));
    }

    /**
     * TopicInfoResp {topicId}: a new topic of type 0 (a master's, into review), 1 (a master's
     * poetry collection, with a cover) or 2 (a group member's, in groupId).
     */
    static MockResponse add(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        int type = call.intParam("type", Topic.NORMAL);
        String groupId = call.param("groupId");
        if (type == Topic.GROUP) {
            Group group = groupId == null ? null : call.store.groups.get(groupId);
            if (group == null) {
                return Groups.noGroup();
            }
            if (!group.members.containsKey(user.userId)) {
                return Reply.error(NOT_AUTHORISED, "请先加入圈子");
            }
        } else if (user.type != 2) {
            return Reply.error(NOT_AUTHORISED, "你没有发起话题的权限");
        }
        String title = call.param("title");
        if (title == null || title.trim().isEmpty()) {
            return Reply.error(Reply.NOT_ALLOWED, "请填写话题标题");
        }
        Topic topic = new Topic();
        topic.topicId = call.store.newId();
        topic.title = title;
        topic.description = call.param("description");
        topic.cover = call.param("cover");
        topic.type = type;
        topic.groupId = type == Topic.GROUP ? groupId : null;
        topic.status = type == Topic.NORMAL ? Topic.IN_REVIEW : Topic.PUBLISHED;
        topic.createdUserId = user.userId;
        topic.createdTime = System.currentTimeMillis();
        call.store.topics.put(topic.topicId, topic);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("topicId", topic.topicId);
        return Reply.ok(data);
    }

    /** BasicResp: the author edits the title and description; a refused topic goes back to review. */
    static MockResponse update(Call call) {
        return onTopic(call, (user, topic) -> {
            if (!user.userId.equals(topic.createdUserId)) {
                return Reply.error(NOT_AUTHORISED, "只有作者可以这样做");
            }
            topic.title = call.param("title");
            topic.description = call.param("description");
            if (topic.status == Topic.REJECTED) {
                topic.status = Topic.IN_REVIEW;
                topic.ignoredBy.clear();
            }
            return Reply.ok(null);
        });
    }

    /** BasicResp: the author, or the owner of its group, deletes a topic with its replies. */
    static MockResponse delete(Call call) {
        return onTopic(call, (user, topic) -> {
            Group group = topic.groupId == null ? null : call.store.groups.get(topic.groupId);
            boolean groupOwner = group != null && user.userId.equals(group.createdUserId);
            if (!user.userId.equals(topic.createdUserId) && !groupOwner) {
                return Reply.error(NOT_AUTHORISED, "只有作者或圈主可以删除");
            }
            removeTopic(call.store, topic);
            return Reply.ok(null);
        });
    }

    /** Removes a topic with its replies and their comments. */
    static void removeTopic(Store store, Topic topic) {
        for (Article article : ForumViews.repliesOf(store, topic.topicId)) {
            store.articles.remove(article.articleId);
            store.comments.values().removeIf(comment -> article.articleId.equals(comment.articleId));
        }
        store.topics.remove(topic.topicId);
    }

    /** FollowTopicRet: the session user follows a topic, or stops following it. */
    static MockResponse follow(Call call, boolean follow) {
        return onTopic(call, (user, topic) -> {
            if (follow) {
                topic.followers.add(user.userId);
            } else {
                topic.followers.remove(user.userId);
            }
            return Reply.ok(null);
        });
    }

    /**
     * The user a list is about: fuid when given, else the session user (null when neither).
     */
    private static String listUser(Call call) {
        String fuid = call.param("fuid");
        if (fuid != null && !fuid.isEmpty()) {
            return fuid;
        }
        User user = call.user();
        return user == null ? null : user.userId;
    }

    /** Whether the topic is of the type the list asks for (any type when it asks for none). */
    private static boolean ofType(Call call, Topic topic) {
        String type = call.param("type");
        return type == null || type.isEmpty() || Integer.parseInt(type) == topic.type;
    }

    /** TopicListRet: the topics a user follows (fuid, or the session user), latest activity first. */
    static MockResponse followed(Call call) {
        String userId = listUser(call);
        if (userId == null) {
            return Reply.notLoggedIn();
        }
        List<Topic> list = new ArrayList<>();
        for (Topic topic : call.store.topics.values()) {
            if (topic.followers.contains(userId) && topic.status == Topic.PUBLISHED && ofType(call, topic)) {
                list.add(topic);
            }
        }
        list.sort(Comparator.comparingLong((Topic t) -> ForumViews.lastActivity(call.store, t)).reversed());
        return Reply.ok(ForumViews.topics(call.store, call.page(list, 10), call.user()));
    }

    /**
     * TopicListRet: the topics a user created, newest first; the user's own list holds those in
     * review and refused too, another's only the published ones.
     */
    static MockResponse published(Call call) {
        String userId = listUser(call);
        if (userId == null) {
            return Reply.notLoggedIn();
        }
        User viewer = call.user();
        boolean own = viewer != null && userId.equals(viewer.userId);
        List<Topic> list = new ArrayList<>();
        for (Topic topic : call.store.topics.values()) {
            if (userId.equals(topic.createdUserId) && ofType(call, topic)
                    && (own || topic.status == Topic.PUBLISHED)) {
                list.add(topic);
            }
        }
        Collections.reverse(list);
        return Reply.ok(ForumViews.topics(call.store, call.page(list, 10), viewer));
    }

    /** TopicListRet: for a moderator, the topics in review that they have not left to others, oldest first. */
    static MockResponse auditList(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        if (user.approveAuth != 2) {
            return Reply.error(NOT_AUTHORISED, "你没有审核话题的权限");
        }
        List<Topic> list = new ArrayList<>();
        for (Topic topic : call.store.topics.values()) {
            if (topic.status == Topic.IN_REVIEW && !topic.ignoredBy.contains(user.userId)) {
                list.add(topic);
            }
        }
        return Reply.ok(ForumViews.topics(call.store, call.page(list, 10), user));
    }

    /** BasicResp: a moderator passes (type 1), refuses (2) or leaves to others (3) a topic in review. */
    static MockResponse audit(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        if (user.approveAuth != 2) {
            return Reply.error(NOT_AUTHORISED, "你没有审核话题的权限");
        }
        Topic topic = call.store.topics.get(call.param("topicId"));
        if (topic == null) {
            return noTopic();
        }
        if (topic.status != Topic.IN_REVIEW) {
            return Reply.error(Reply.NOT_ALLOWED, "话题不在审核中");
        }
        int type = call.intParam("type", 0);
        if (type == 1) {
            topic.status = Topic.PUBLISHED;
        } else if (type == 2) {
            topic.status = Topic.REJECTED;
        } else if (type == 3) {
            topic.ignoredBy.add(user.userId);
        } else {
            return Reply.error(Reply.NOT_ALLOWED, "审核操作有误");
        }
        if (topic.status != Topic.IN_REVIEW) {
            Messages.reviewed(call.store, topic);
        }
        return Reply.ok(null);
    }

    /** TopicListRet: the published topics of a special, in the special's order. */
    static MockResponse special(Call call) {
        List<String> ids = call.store.specials.get(call.param("specialId"));
        List<Topic> list = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                Topic topic = call.store.topics.get(id);
                if (topic != null && topic.status == Topic.PUBLISHED) {
                    list.add(topic);
                }
            }
        }
        return Reply.ok(ForumViews.topics(call.store, call.page(list, 10), call.user()));
    }

    /** TopicBannerRet: the forum banners. */
    static MockResponse banners(Call call) {
        return Reply.ok(call.store.banners);
    }

    /**
     * TopicEventRet: the published topics the session user follows that others have replied to,
     * latest reply first, each with the nicknames of its latest repliers.
     */
    static MockResponse topicEvents(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        Messages.read(call.store, user, "topicReplyMy", "topicReplyFollow");
        Store store = call.store;
        List<Topic> list = new ArrayList<>();
        for (Topic topic : store.topics.values()) {
            if (topic.followers.contains(user.userId) && topic.status == Topic.PUBLISHED
                    && !ForumViews.repliesOf(store, topic.topicId).isEmpty()) {
                list.add(topic);
            }
        }
        list.sort(Comparator.comparingLong((Topic t) -> ForumViews.lastActivity(store, t)).reversed());
        List<Map<String, Object>> events = new ArrayList<>();
        for (Topic topic : call.page(list, 10)) {
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("topicId", topic.topicId);
            view.put("title", topic.title);
            view.put("description", topic.description);
            view.put("type", topic.type);
            List<Article> replies = ForumViews.repliesOf(store, topic.topicId);
            view.put("reply", replies.size());
            view.put("view", topic.view);
            view.put("lastReplyTime", ForumViews.lastActivity(store, topic));
            List<String> nicknames = new ArrayList<>();
            for (int i = replies.size() - 1; i >= 0 && nicknames.size() < 3; i--) {
                User replier = store.users.get(replies.get(i).createdUserId);
                if (replier != null && !nicknames.contains(replier.nickname)) {
                    nicknames.add(replier.nickname);
                }
            }
            view.put("userList", nicknames);
            Views.putCreator(store, view, topic.createdUserId);
            events.add(view);
        }
        return Reply.ok(events);
    }

    /**
     * FriendNewsResp: what the users that the session user follows did, latest first: created a
     * topic (event 1), a poetry collection (2) or a group topic (3), replied in a topic (4), a poetry
     * collection (5) or a group topic (6), joined a group (7).
     */
    static MockResponse friendEvents(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        Messages.read(call.store, user, "newEvent");
        Store store = call.store;
        List<Map<String, Object>> events = new ArrayList<>();
        for (Topic topic : store.topics.values()) {
            if (user.following.contains(topic.createdUserId) && topic.status == Topic.PUBLISHED) {
                Map<String, Object> event = friendEvent(store, topic.type + 1, topic.createdUserId, topic.createdTime);
                putTopic(store, event, topic);
                events.add(event);
            }
        }
        for (Article article : store.articles.values()) {
            Topic topic = article.topicId == null ? null : store.topics.get(article.topicId);
            if (topic != null && user.following.contains(article.createdUserId) && topic.status == Topic.PUBLISHED) {
                Map<String, Object> event = friendEvent(store, topic.type + 4, article.createdUserId, article.createdTime);
                putTopic(store, event, topic);
                event.put("articleId", article.articleId);
                event.put("articleContent", article.content);
                event.put("articleImg", article.img);
                events.add(event);
            }
        }
        for (Group group : store.groups.values()) {
            for (Map.Entry<String, Long> member : group.members.entrySet()) {
                if (user.following.contains(member.getKey()) && !member.getKey().equals(group.createdUserId)) {
                    Map<String, Object> event = friendEvent(store, 7, member.getKey(), member.getValue());
                    event.put("groupId", group.groupId);
                    event.put("groupName", group.name);
                    event.put("groupDesc", group.description);
                    event.put("groupImg", group.img);
                    Views.putCreator(store, event, group.createdUserId);
                    events.add(event);
                }
            }
        }
        events.sort(Comparator.comparingLong((Map<String, Object> e) -> (Long) e.get("createdTime")).reversed());
        return Reply.ok(call.page(events, 10));
    }

    private static Map<String, Object> friendEvent(Store store, int event, String userId, long time) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("event", event);
        User actor = store.users.get(userId);
        if (actor != null) {
            view.put("nickname", actor.nickname);
            view.put("portrait", actor.portrait);
            view.put("sportrait", actor.sportrait);
        }
        view.put("createdTime", time);
        return view;
    }

    /** The topic of a friend's event, and its author as the event's "created" user. */
    private static void putTopic(Store store, Map<String, Object> event, Topic topic) {
        event.put("topicId", topic.topicId);
        event.put("topicTitle", topic.title);
        event.put("topicDesc", topic.description);
        event.put("topicReply", ForumViews.repliesOf(store, topic.topicId).size());
        event.put("topicView", topic.view);
        Views.putCreator(store, event, topic.createdUserId);
        if (topic.groupId != null) {
            Group group = store.groups.get(topic.groupId);
            if (group != null) {
                event.put("groupId", group.groupId);
                event.put("groupName", group.name);
            }
        }
    }
}
