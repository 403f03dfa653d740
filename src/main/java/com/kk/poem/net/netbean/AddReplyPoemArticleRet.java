package com.kk.poem.net.netbean;

/**
 * Reply to posting a poem article; data.vo is the new article.
 */
public class AddReplyPoemArticleRet {
    /**
     * Left at 0 when the reply has no status key.
     */
    private int status;
    private String message;
    private PoemArticleVo data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public PoemArticleVo getData() {
        return data;
    }

    /**
     * The created poem article.
     */
    public static class PoemArticleVo {
        /**
         * Renaming this field breaks the JSON match, and it stays null.
         */
        private PoemArticle vo;

        public PoemArticle getVo() {
            return vo;
        }
    }
}
