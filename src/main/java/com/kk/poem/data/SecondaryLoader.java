/*
 * Singleton loader that fetches one ShangxiDatabase entry by poem id on the shared worker pool and
 * returns it, tagged with the request code, to the listener on the handler's thread.
 */
package com.kk.poem.data;

import android.os.Looper;

import com.kk.poem.shangxidb.ShangxiDao;
import com.kk.poem.shangxidb.ShangxiDatabase;
import com.kk.poem.util.Logger3;

public class SecondaryLoader extends BaseTaskExecutor {
    private SecondaryCallback callback = new SecondaryCallback();

    /**
     * Same lazy, lock-free creation as the other loaders; it must run on the main thread so
     * results arrive there.
     */
    public static SecondaryLoader getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger3.logWarning("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new SecondaryLoader();
        }
        return instance;
    }

    private SecondaryLoader() {
    }

    /**
     * Layout {code, poemId, milleSeconds}; a null listener drops the request without queuing it.
     */
    public void loadEntry(int code, int poemId, long milleSeconds, ResultListener listener) {
        if (listener != null) {
            enqueue(TYPE_SHANGXI_ENTRY, callback, new Object[]{code, poemId, milleSeconds}, listener);
        }
    }

    private class SecondaryCallback implements TaskCallback {
        @Override
        public void onTask(Task task) {
            switch (task.type) {
                case TYPE_SHANGXI_ENTRY:
                    handleEntry(task);
                    break;
                default:
                    Logger3.logUnknownCode(task.type);
            }
        }

        private void handleEntry(Task task) {
            Object[] args = (Object[]) task.arg;
            // Casting an Object to int checks it is an Integer and then unboxes it, so the packed
            // types must stay Integer and Long.
            int code = (int) args[0];
            int poemId = (int) args[1];
            long milleSeconds = (long) args[2];
            ShangxiDao.ShangxiRow entry = ShangxiDatabase.getInstance().getEntry(poemId, milleSeconds);
            sendResult(code, task.result, entry);
        }
    }

    /**
     * Only one task type exists; unknown types are logged and get no reply.
     */
    private static final int TYPE_SHANGXI_ENTRY = 1;
    private static SecondaryLoader instance;
}
