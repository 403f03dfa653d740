package com.kk.poem.net.netbean;

import java.util.List;

/**
 * Reply holding a page of poem articles.
 */
public class PoemArticleRet {
    private int status;
    /**
     * Null, not an empty list, when the reply carries no data.
     */
    private List<PoemArticle> data;

    public int getStatus() {
        return status;
    }

    public List<PoemArticle> getData() {
        return data;
    }
}
