package com.kk.poem.net.netbean;

import java.util.List;

/**
 * Reply holding a page of article comments.
 */
public class ArticleCommentListRet {
    /**
     * Null, not an empty list, when the reply carries no data.
     */
    private List<Comment> data;

    public List<Comment> getData() {
        return data;
    }
}
