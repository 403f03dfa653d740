package com.kk.poem.server;

/** Part of the stand-in for the app's server: a notice to a user, counted until read. */
public final class Message {
    /** The user the notice is for. */
    public String userId;
    /**
     * Which counter of api/message/getMsgInfo.do it adds to: commentCount, praiseCount, fansCount,
     * topicReplyMy, topicReplyFollow, topicAudit, newEvent, poemCommentCount or poemPraiseCount.
     */
    public String kind;
    public boolean read;
    /** Who caused it: the commenter, praiser, follower or replier; null for a topic review. */
    public String fromUserId;
    /** The post commented on, praised or replied with. */
    public String articleId;
    /** The comment, for a comment notice. */
    public String commentId;
    /** The topic replied in or reviewed. */
    public String topicId;
    /** For a topic review: 1 passed, 0 refused. */
    public int pass;
    public long createdTime = System.currentTimeMillis();
}
