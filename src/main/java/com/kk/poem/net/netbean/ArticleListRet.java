package com.kk.poem.net.netbean;

import java.util.List;

/**
 * Reply holding a page of articles.
 */
public class ArticleListRet {
    private int status;
    /**
     * Null, not an empty list, when the reply carries no data.
     */
    private List<Article> data;

    public int getStatus() {
        return status;
    }

    public List<Article> getData() {
        return data;
    }
}
