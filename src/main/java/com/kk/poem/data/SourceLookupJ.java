/*
 * Runs record lookups against ZidianDatabase through the BaseTaskExecutor queue. requestLookup
 * stores the caller's hash code and the two ids in an Object array and enqueues it with the
 * LookupTask callback. LookupTask.onTask reads the array back, fetches the record, and hands it to
 * sendResult keyed by the same hash code.
 */
package com.kk.poem.data;

import android.os.Looper;

import com.kk.poem.a.zidian.ZiRecords;
import com.kk.poem.a.zidian.ZidianDatabase;
import com.kk.poem.util.Logger3;

/**
 * The Class SourceLookupJ.
 *
 */
public class SourceLookupJ extends BaseTaskExecutor {

    /** The Constant TYPE_LOOKUP. */
    private static final int TYPE_LOOKUP = 1;

    /** The instance. */
    private static SourceLookupJ instance;

    /** The callback handler. */
    private LookupTask handler = new LookupTask();

    /**
     * Gets the single instance of SourceLookupJ.
     *
     * @return single instance of SourceLookupJ
     */
    public static SourceLookupJ getInstance() {
        // Being off the main thread triggers only a warning. Creation and return of the instance
        // proceed either way.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger3.warn("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new SourceLookupJ();
        }
        return instance;
    }

    /**
     * Instantiates a new source lookup.
     */
    private SourceLookupJ() {
    }




    public void requestLookup(int hashCode, int pId, long dId, ResultListener listener) {
        if (listener != null) {
            // Positions and boxed types here (Integer, Integer, Long) are what handleLookup casts
            // back, so both sides must change together. Calls without a listener are ignored.
            Object[] obj = new Object[] {hashCode,pId,dId};

            enqueue(TYPE_LOOKUP, handler, obj, listener);
        }
    }


    private class LookupTask implements TaskCallback {

        @Override
        public void onTask(Task task) {
            switch (task.type) {
                case TYPE_LOOKUP:
                    handleLookup(task);
                    break;
                default:
                    Logger3.warnUnknown(task.type);
                    break;
            }
        }

        /**
         * Handle lookup.
         */
        private void handleLookup(Task task) {
            Object[] arg = (Object[]) task.arg;
            int taskHashCode = (Integer) arg[0];

            int pId = (Integer) arg[1];
            long dId = (Long)arg[2];

            ZiRecords.ZiRecord record = ZidianDatabase.getInstance().getRecord(pId, dId);
            sendResult(taskHashCode, task.result, record);
        }
    }
}
