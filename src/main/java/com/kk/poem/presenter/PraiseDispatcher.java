/*
 * Sends a praise (1) or unpraise (-1) for an article, tagging it with an index.
 */
package com.kk.poem.presenter;

public interface PraiseDispatcher {

    int PRAISE_ACTION = 1;
    int UNPRAISE_ACTION = -1;

    void praise(String articleId, int action, int index);

}
