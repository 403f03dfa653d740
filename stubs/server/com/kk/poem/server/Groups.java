package com.kk.poem.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import mockwebserver3.MockResponse;

/**
 * Part of the stand-in for the app's server: groups ("圈子"): created with a cover picture, joined
 * and left, holding their own topics (the owner pins and deletes them), dismissed by the owner;
 * and each group's chat room, joined on the owner's approval.
 */
final class Groups {
    static final int GROUP_NOT_FOUND = -596;

    private Groups() {
    }

    static void register(Router router) {
        router.add("api/group/list.do", Groups::all);
        router.add("api/group/joinGroupList.do", call -> ofUser(call, false));
        router.add("api/group/ownGroupList.do", call -> ofUser(call, true));
        router.add("api/group/get.do", Groups::get);
        router.add("api/group/topicList.do", Groups::topics);
        router.add("api/group/join.do", Groups::join);
        router.add("api/group/quit.do", Groups::quit);
        router.add("api/group/delete.do", Groups::delete);
        router.add("api/group/top.do", Groups::top);
        router.add("api/group/memberList.do", Groups::members);
        router.add("api/group/add.do", call -> save(call, true));
        router.add("api/group/update.do", call -> save(call, false));
        router.add("api/im/getGroupInfo.do", Groups::chat);
        router.add("api/im/getHotGroupList.do", Groups::hotChats);
        router.add("api/im/joinGroup.do", Groups::askToJoinChat);
        router.add("api/im/approveJoinGroup.do", Groups::answerChatRequest);
        router.add("api/im/quitGroup.do", Groups::quitChat);
        router.add("api/im/getGroupMembers.do", Groups::chatMembers);
    }

    private static List<Map<String, Object>> views(Call call, List<Group> groups) {
        User viewer = call.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Group group : call.page(groups, 10)) {
            list.add(ForumViews.group(call.store, group, viewer));
        }
        return list;
    }

    /** GroupListRet: every group, the most members first with sort 1, else newest first. */
    static MockResponse all(Call call) {
        List<Group> list = new ArrayList<>(call.store.groups.values());
        Collections.reverse(list);
        if (call.intParam("sort", 2) == 1) {
            list.sort(Comparator.comparingInt((Group g) -> g.members.size()).reversed());
        }
        return Reply.ok(views(call, list));
    }

    /** GroupListRet: the groups that a user (fuid, or the session user) owns, or is a member of. */
    static MockResponse ofUser(Call call, boolean owned) {
        String userId = call.param("fuid");
        if (userId == null || userId.isEmpty()) {
            User user = call.user();
            if (user == null) {
                return Reply.notLoggedIn();
            }
            userId = user.userId;
        }
        List<Group> list = new ArrayList<>();
        for (Group group : call.store.groups.values()) {
            if (owned ? userId.equals(group.createdUserId) : group.members.containsKey(userId)) {
                list.add(group);
            }
        }
        Collections.reverse(list);
        return Reply.ok(views(call, list));
    }

    /** GroupInfoRet: one group; -596 when it does not exist. */
    static MockResponse get(Call call) {
        Group group = group(call);
        if (group == null) {
            return noGroup();
        }
        return Reply.ok(ForumViews.group(call.store, group, call.user()));
    }

    /** TopicListRet: the topics of a group, pinned ones first (latest pinned first), then newest first. */
    static MockResponse topics(Call call) {
        Group group = group(call);
        if (group == null) {
            return noGroup();
        }
        List<Topic> list = new ArrayList<>();
        for (Topic topic : call.store.topics.values()) {
            if (group.groupId.equals(topic.groupId)) {
                list.add(topic);
            }
        }
        Collections.reverse(list);
        list.sort(Comparator.comparingInt((Topic t) -> t.top).thenComparingLong(t -> t.top == 1 ? t.topTime : 0)
                .reversed());
        return Reply.ok(ForumViews.topics(call.store, call.page(list, 10), call.user()));
    }

    /** The group of the request's groupId, or null. */
    private static Group group(Call call) {
        String groupId = call.param("groupId");
        return groupId == null ? null : call.store.groups.get(groupId);
    }

    /** The answer about a group that does not exist, or no longer does. */
    static MockResponse noGroup() {
        return Reply.error(GROUP_NOT_FOUND, "圈子不存在或已解散");
    }

    private static MockResponse notOwner() {
        return Reply.error(Topics.NOT_AUTHORISED, "只有圈主可以这样做");
    }

    /**
     * The answer of the action of the session user on the group of groupId: -597 without a
     * session, -596 without the group.
     */
    private static MockResponse inGroup(Call call, BiFunction<User, Group, MockResponse> action) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        Group group = group(call);
        if (group == null) {
            return noGroup();
        }
        return action.apply(user, group);
    }

    /**
     * BasicResp: the session user joins a group. Its message is empty: the app shows a message
     * that comes with a join after its own word of success.
     */
    static MockResponse join(Call call) {
        return inGroup(call, (user, group) -> {
            group.members.putIfAbsent(user.userId, System.currentTimeMillis());
            return Reply.envelope(Reply.OK, "", null);
        });
    }

    /** BasicResp: a member other than the owner leaves a group, and its chat room. */
    static MockResponse quit(Call call) {
        return inGroup(call, (user, group) -> {
            if (user.userId.equals(group.createdUserId)) {
                return Reply.error(Reply.NOT_ALLOWED, "圈主不能退出圈子，可以解散它");
            }
            group.members.remove(user.userId);
            group.chatMembers.remove(user.userId);
            group.chatApplications.values().remove(user.userId);
            return Reply.ok(null);
        });
    }

    /** BasicResp: the owner dismisses a group with its topics. */
    static MockResponse delete(Call call) {
        return inGroup(call, (user, group) -> {
            if (!user.userId.equals(group.createdUserId)) {
                return notOwner();
            }
            for (Topic topic : new ArrayList<>(call.store.topics.values())) {
                if (group.groupId.equals(topic.groupId)) {
                    Topics.removeTopic(call.store, topic);
                }
            }
            call.store.groups.remove(group.groupId);
            return Reply.ok(null);
        });
    }

    /** BasicResp: the owner of its group pins (top=1) or unpins (top=0) a topic. */
    static MockResponse top(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        Topic topic = call.store.topics.get(call.param("topicId"));
        if (topic == null) {
            return Topics.noTopic();
        }
        Group group = topic.groupId == null ? null : call.store.groups.get(topic.groupId);
        if (group == null) {
            return noGroup();
        }
        if (!user.userId.equals(group.createdUserId)) {
            return notOwner();
        }
        topic.top = call.intParam("top", 0) == 1 ? 1 : 0;
        topic.topTime = topic.top == 1 ? System.currentTimeMillis() : 0;
        return Reply.ok(null);
    }

    /** FocusUserListRet: the members of a group in order of joining, the owner first. */
    static MockResponse members(Call call) {
        Group group = group(call);
        if (group == null) {
            return noGroup();
        }
        return Reply.ok(users(call, group.members, 20));
    }

    private static List<Map<String, Object>> users(Call call, Map<String, Long> joined, int pageSize) {
        User viewer = call.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (String userId : call.page(new ArrayList<>(joined.keySet()), pageSize)) {
            User user = call.store.users.get(userId);
            if (user != null) {
                list.add(ForumViews.relatedUser(call.store, user, viewer, joined.get(userId)));
            }
        }
        return list;
    }

    /**
     * BasicResp: the session user creates a group (add) or its owner edits it (update, groupId),
     * from "name", "description" and the cover picture in part "img". A new group is in review,
     * and its owner is the first member of the group and of its chat room. A refused group (4)
     * goes back to review.
     */
    static MockResponse save(Call call, boolean create) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        Group group;
        if (create) {
            group = new Group();
            group.groupId = call.store.newId();
            group.status = Group.IN_REVIEW;
            group.createdUserId = user.userId;
            group.createdTime = System.currentTimeMillis();
            group.members.put(user.userId, group.createdTime);
            group.chatMembers.put(user.userId, group.createdTime);
        } else {
            group = group(call);
            if (group == null) {
                return noGroup();
            }
            if (!user.userId.equals(group.createdUserId)) {
                return notOwner();
            }
        }
        String name = call.param("name");
        if (name == null || name.trim().isEmpty()) {
            return Reply.error(Reply.NOT_ALLOWED, "请填写圈子名称");
        }
        group.name = name;
        group.description = call.param("description");
        String img = Uploads.keepImage(call.store, call.file("img"));
        if (img != null) {
            group.img = img;
        }
        if (group.status == 4) {
            group.status = Group.IN_REVIEW;
        }
        call.store.groups.put(group.groupId, group);
        return Reply.ok(null);
    }

    /** GroupChatInfoRet: the chat room of a group, with the session user's role in it. */
    static MockResponse chat(Call call) {
        Group group = group(call);
        if (group == null) {
            return noGroup();
        }
        return Reply.ok(ForumViews.groupChat(call.store, group, call.user()));
    }

    /** GroupChatListRet: the "size" chat rooms with the most members. */
    static MockResponse hotChats(Call call) {
        List<Group> list = new ArrayList<>(call.store.groups.values());
        list.sort(Comparator.comparingInt((Group g) -> g.chatMembers.size()).reversed());
        User viewer = call.user();
        List<Map<String, Object>> chats = new ArrayList<>();
        for (Group group : list.subList(0, Math.min(call.intParam("size", 5), list.size()))) {
            chats.add(ForumViews.groupChat(call.store, group, viewer));
        }
        return Reply.ok(chats);
    }

    /** BasicResp: the session user asks the owner to let them into a group's chat room. */
    static MockResponse askToJoinChat(Call call) {
        return inGroup(call, (user, group) -> {
            if (!group.chatMembers.containsKey(user.userId) && !group.chatApplications.containsValue(user.userId)) {
                group.chatApplications.put(call.store.newId(), user.userId);
            }
            return Reply.ok(null);
        });
    }

    /** BasicResp: the owner agrees to (action 1) or refuses (2) the request applyId. */
    static MockResponse answerChatRequest(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        String applyId = call.param("applyId");
        for (Group group : call.store.groups.values()) {
            String applicant = applyId == null ? null : group.chatApplications.get(applyId);
            if (applicant == null) {
                continue;
            }
            if (!user.userId.equals(group.createdUserId)) {
                return notOwner();
            }
            group.chatApplications.remove(applyId);
            if (call.intParam("action", 0) == 1) {
                group.chatMembers.put(applicant, System.currentTimeMillis());
            }
            return Reply.ok(null);
        }
        return Reply.error(Reply.NOT_ALLOWED, "入群申请不存在");
    }

    /** BasicResp: a chat member other than the owner leaves the chat room, or takes back a request. */
    static MockResponse quitChat(Call call) {
        return inGroup(call, (user, group) -> {
            if (user.userId.equals(group.createdUserId)) {
                return Reply.error(Reply.NOT_ALLOWED, "群主不能退出群聊");
            }
            group.chatMembers.remove(user.userId);
            group.chatApplications.values().remove(user.userId);
            return Reply.ok(null);
        });
    }

    /** FocusUserListRet: the members of a group's chat room in order of joining. */
    static MockResponse chatMembers(Call call) {
        Group group = group(call);
        if (group == null) {
            return noGroup();
        }
        return Reply.ok(users(call, group.chatMembers, 6));
    }
}
