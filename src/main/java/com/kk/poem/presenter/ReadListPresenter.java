/*
 * Marks an article read (1) or unread (-1), returning a boolean result.
 */
package com.kk.poem.presenter;

public interface ReadListPresenter {

    int ACTION_READ = 1;
    int ACTION_UNREAD = -1;

    boolean setRead(int articleId, int action);

}
