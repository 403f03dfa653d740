package com.kk.poem.net.netbean;

/**
 * Reply to posting an article with HttpPostUtil; data.vo is the new article.
 */
public class AddReplyArticleRet {
    private String message;
    /**
     * Null when the reply has no data. Check it before calling getVo().
     */
    private ArticleVo data;

    public String getMessage() {
        return message;
    }

    public ArticleVo getData() {
        return data;
    }

    /**
     * The created article.
     */
    public static class ArticleVo {
        /**
         * Gson fills fields by name, so this must match the JSON key.
         */
        private Article vo;

        public Article getVo() {
            return vo;
        }
    }
}
