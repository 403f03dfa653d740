package com.kk.poem.server;

/** Part of the stand-in for the app's server: a comment on a post, or a reply to such a comment. */
public final class Comment {
    public String commentId;
    public String articleId;
    public String content;
    public String createdUserId;
    public long createdTime;
    /** The comment this one answers, or null. */
    public String refCommentId;
}
