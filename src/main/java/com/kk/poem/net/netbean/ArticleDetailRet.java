/*
 * A status code and the single Article of a detail reply, readable only through getters.
 */
package com.kk.poem.net.netbean;

/**
 * Reply holding one article.
 */
public class ArticleDetailRet {
    private int status;
    private Article data;

    public int getStatus() {
        return status;
    }

    public Article getData() {
        return data;
    }
}
