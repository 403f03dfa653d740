package com.kk.poem.net.netbean;

/**
 * Reply naming the page a poetry topic viewer opens at.
 */
public class ArticlePageRet {
    private int status;
    private PageInfo data;

    public int getStatus() {
        return status;
    }

    public PageInfo getData() {
        return data;
    }

    /**
     * The page number.
     */
    public static class PageInfo {
        /**
         * 0 when the server omits the page number.
         */
        private int pageNo;

        public int getPageNo() {
            return pageNo;
        }
    }
}
