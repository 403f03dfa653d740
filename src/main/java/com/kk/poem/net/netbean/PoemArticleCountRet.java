package com.kk.poem.net.netbean;

/**
 * Reply holding the number of articles about a poem.
 */
public class PoemArticleCountRet {
    private int status;
    private PoemArticleCount data;

    public int getStatus() {
        return status;
    }

    public PoemArticleCount getData() {
        return data;
    }

    /**
     * The article count.
     */
    public static class PoemArticleCount {
        /**
         * 0 when the server omits the count, the same as no articles.
         */
        private int count;

        public int getCount() {
            return count;
        }
    }
}
