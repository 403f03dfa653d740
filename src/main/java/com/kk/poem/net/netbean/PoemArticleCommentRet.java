package com.kk.poem.net.netbean;

import java.util.List;

/**
 * Reply holding a page of comments on a poem article.
 */
public class PoemArticleCommentRet {
    private int status;
    /**
     * Null, not an empty list, when the reply carries no data.
     */
    private List<Comment> data;

    public int getStatus() {
        return status;
    }

    public List<Comment> getData() {
        return data;
    }
}
