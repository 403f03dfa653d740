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
}
