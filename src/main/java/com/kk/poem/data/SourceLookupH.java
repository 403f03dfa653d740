/*
 * Runs record lookups against YiwenDatabase through the BaseTaskExecutor queue. requestLookup
 * packs the caller's hash code and the two ids into an Object array and enqueues it with the
 * LookupTask callback. LookupTask.onTask then unpacks that array, fetches the record, and passes
 * it to sendResult tagged with the same hash code.
 */
package com.kk.poem.data;

import android.os.Looper;

import com.kk.poem.a.yiwen.YiwenDatabase;
import com.kk.poem.a.yiwen.YiwenRecords;
import com.kk.poem.util.Logger3;

/**
 * The Class SourceLookupH.
 *
 */
public class SourceLookupH extends BaseTaskExecutor {

    /** The Constant TYPE_LOOKUP. */
    private static final int TYPE_LOOKUP = 1;

    /** The instance. */
    private static SourceLookupH instance;

    /** The callback handler. */
    private LookupTask handler = new LookupTask();

    /**
     * Gets the single instance of SourceLookupH.
     *
     * @return single instance of SourceLookupH
     */
    public static SourceLookupH getInstance() {
        // Off the main thread this only logs a warning, and the instance is still created or
        // returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger3.warn("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new SourceLookupH();
        }
        return instance;
    }

    /**
     * Instantiates a new source lookup.
     */
    private SourceLookupH() {
    }




    public void requestLookup(int hashCode, int pId, long dId, ResultListener listener) {
        if (listener != null) {
            // The element order and boxed types (Integer, Integer, Long) must match the casts in
            // handleLookup, or those casts fail. Requests with a null listener are dropped before
            // enqueueing.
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

            YiwenRecords.YiwenRecord record = YiwenDatabase.getInstance().getRecord(pId, dId);
            sendResult(taskHashCode, task.result, record);
        }
    }
}
