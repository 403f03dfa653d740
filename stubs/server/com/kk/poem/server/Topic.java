package com.kk.poem.server;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Part of the stand-in for the app's server: a forum topic. A normal topic waits for a moderator's
 * review; a poetry collection and a group topic are published at once.
 */
public final class Topic {
    public static final int NORMAL = 0;
    public static final int POETRY = 1;
    public static final int GROUP = 2;

    public static final int IN_REVIEW = 1;
    public static final int PUBLISHED = 2;
    public static final int REJECTED = 4;

    public String topicId;
    public String title;
    public String description;
    /** For a poetry collection, the server name of one of the app's covers. */
    public String cover;
    /** NORMAL, POETRY or GROUP. */
    public int type;
    /** IN_REVIEW, PUBLISHED or REJECTED. */
    public int status;
    /** The group of a group topic. */
    public String groupId;
    /** 1: recommended (outside groups) or pinned (in a group), since topTime. */
    public int top;
    public long topTime;
    public long createdTime;
    public int view;
    public String createdUserId;
    /** Ids of the users who follow it. */
    public final Set<String> followers = new LinkedHashSet<>();
    /** Moderators who left its review to others. */
    public final Set<String> ignoredBy = new LinkedHashSet<>();
}
