package com.kk.poem.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's server: a group ("圈子") with its members and its chat room.
 * The owner is a member of both from the start.
 */
public final class Group {
    /** Viewable while in review (1) and once approved (2). */
    public static final int IN_REVIEW = 1;

    public String groupId;
    public String name;
    public String description;
    /** The cover picture's URL. */
    public String img;
    public int status;
    public String createdUserId;
    public long createdTime;
    /** Member user ids, with the time each joined, in order of joining. */
    public final Map<String, Long> members = new LinkedHashMap<>();
    /** Chat room member user ids, with the time each joined. */
    public final Map<String, Long> chatMembers = new LinkedHashMap<>();
    /** Open requests to join the chat room: application id to user id. */
    public final Map<String, String> chatApplications = new LinkedHashMap<>();
}
