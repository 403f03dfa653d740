/*
 * Singleton loader for author queries on the shared worker pool. queryByTime lists authors and
 * queryByName looks up one author. PoemLoaderCallback unpacks each task, queries AuthorDatabase on
 * a worker thread and sends the result, tagged with the request code, to the listener on the
 * handler's thread.
 */
package com.kk.poem.data;

import android.os.Looper;

import com.kk.poem.author.AuthorDatabase;
import com.kk.poem.author.AuthorQuery;
import com.kk.poem.util.Logger3;

import java.util.List;

public class PoemLoader extends BaseTaskExecutor {
    private PoemLoaderCallback callback = new PoemLoaderCallback();

    /**
     * Lazily creates the instance without a lock; the main-thread check only logs a warning, and
     * creating it on the main thread makes listeners run there.
     */
    public static PoemLoader getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger3.logWarning("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new PoemLoader();
        }
        return instance;
    }

    private PoemLoader() {
    }

    /**
     * Layout {code, milleSecond} as Integer and Long; a null listener drops the request without
     * queuing it.
     */
    public void queryByTime(int code, long milleSecond, ResultListener listener) {
        if (listener != null) {
            enqueue(TYPE_TIME, callback, new Object[] { code, milleSecond }, listener);
        }
    }

    /**
     * Layout {code, name, milleSecond}, read back at indices 0 to 2 by handleNameQuery.
     */
    public void queryByName(int code, String name, long milleSecond, ResultListener listener) {
        if (listener != null) {
            enqueue(TYPE_NAME, callback, new Object[] { code, name, milleSecond }, listener);
        }
    }

    /**
     * Values match DataLoader's first two types, which is harmless because dispatch goes through
     * this loader's own callback.
     */
    private static final int TYPE_TIME = 1;
    private static final int TYPE_NAME = 2;
    private static PoemLoader instance;

    private class PoemLoaderCallback implements TaskCallback {
        @Override
        public void onTask(Task task) {
            switch (task.type) {
                case TYPE_TIME:
                    handleTimeQuery(task);
                    break;
                case TYPE_NAME:
                    handleNameQuery(task);
                    break;
                default:
                    Logger3.logUnknownCode(task.type);
            }
        }

        private void handleTimeQuery(Task task) {
            Object[] args = (Object[]) task.arg;
            int code = (Integer) args[0];
            long milleSecond = (Long) args[1];
            List<AuthorQuery.Author> authors = AuthorDatabase.getInstance().listAuthors(milleSecond);
            sendResult(code, task.result, authors);
        }

        private void handleNameQuery(Task task) {
            Object[] args = (Object[]) task.arg;
            int code = (Integer) args[0];
            String name = (String) args[1];
            long milleSecond = (Long) args[2];
            // The looked-up author is passed to the listener as is, including null.
            AuthorQuery.Author author = AuthorDatabase.getInstance().findAuthorByName(name, milleSecond);
            sendResult(code, task.result, author);
        }
    }
}
