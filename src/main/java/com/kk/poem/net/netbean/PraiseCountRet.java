package com.kk.poem.net.netbean;

/**
 * Reply holding the number of praises of an article.
 */
public class PraiseCountRet {
    private int status;
    private PraiseCount data;

    public int getStatus() {
        return status;
    }

    public PraiseCount getData() {
        return data;
    }

    /**
     * The praise count.
     */
    public static class PraiseCount {
        /**
         * 0 when the server omits the count, the same as no praises.
         */
        private int count;

        public int getCount() {
            return count;
        }
    }
}
