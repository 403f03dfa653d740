package com.kk.poem.net.netbean;

/**
 * Reply to posting a comment; data.vo is the new comment.
 */
public class ArticleCommentRet {
    /**
     * Stays 0 when absent. data may be null on failure.
     */
    private int status;
    private String message;
    private CommentVo data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public CommentVo getData() {
        return data;
    }

    /**
     * The created comment.
     */
    public static class CommentVo {
        /**
         * Matched to the JSON key by name, so it must not be renamed.
         */
        private Comment vo;

        public Comment getVo() {
            return vo;
        }
    }
}
