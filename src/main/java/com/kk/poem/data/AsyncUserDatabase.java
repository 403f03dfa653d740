package com.kk.poem.data;

import android.content.Context;
import android.os.Looper;

import com.kk.poem.bean.LocalRecordInfo;
import com.kk.poem.provider.AudioDownloadDao;
import com.kk.poem.provider.LocalRecordDao;
import com.kk.poem.util.Logger3;

import java.util.List;

/**
 * The Class AsyncUserDatabase.
 *
 */
public class AsyncUserDatabase extends BaseTaskExecutor {

    /** The Constant TAG. */
    private static final String TAG = "AsyncUserInnerDatabase";

    /** The Constant TYPE_QUERY. */
    private static final int TYPE_QUERY = 1;

    /** The Constant TYPE_UPDATE. */
    private static final int TYPE_UPDATE = 2;

    /** The Constant TYPE_REMOVE. */
    private static final int TYPE_REMOVE = 4;

    /** The Constant TYPE_TIMESTAMP. */
    private static final int TYPE_TIMESTAMP = 3;

    /** The instance. */
    private static AsyncUserDatabase instance;

    /** The callback handler. */
    private AsyncUserTaskRunner callbackHandler = new AsyncUserTaskRunner();

    /**
     * Gets the single instance of AsyncUserDatabase.
     *
     * @return single instance of AsyncUserDatabase
     */
    public static AsyncUserDatabase getInstance() {
        // The check only logs a warning; calls from other threads still go on and share the same
        // unsynchronized lazy instance.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger3.warn("This can only call by UI Thread!");
        }
        // Lazy creation without locking relies on every caller being on the main thread.
        if (instance == null) {
            instance = new AsyncUserDatabase();
        }
        return instance;
    }

    /**
     * Instantiates a new async user database.
     */
    private AsyncUserDatabase() {
    }

    /**
     * Sets the timestamp.
     *
     * @param hashCode the hash code
     * @param ctx the ctx
     * @param record_id the record_id
     * @param timestamp the timestamp
     * @param listener the listener
     */
    public void setTimestamp(int hashCode, Context ctx, int record_id, long timestamp, ResultListener listener) {
        // The array order is hashCode, context, record id, timestamp; handleTimestamp reads it
        // back by these indexes and casts arg[3] to Long, so the timestamp must stay a long.
        Object[] obj = new Object[] {hashCode,ctx,record_id,timestamp};

        enqueue(TYPE_TIMESTAMP, callbackHandler, obj, listener);
    }

    /**
     * Removes the record.
     *
     * @param hashCode the hash code
     * @param ctx the ctx
     * @param record_id the record_id
     * @param listener the listener
     */
    public void removeRecord(int hashCode, Context ctx, int record_id, ResultListener listener) {
        // Unlike update and query, a remove is queued even when listener is null.
        Object[] obj = new Object[] {hashCode,ctx,record_id};

        enqueue(TYPE_REMOVE, callbackHandler, obj, listener);
    }

    /**
     * Update record.
     *
     * @param hashCode the hash code
     * @param ctx the ctx
     * @param record_id the record_id
     * @param saveUrl the save url
     * @param listener the listener
     */
    public void updateRecord(int hashCode, Context ctx, int record_id, String saveUrl, ResultListener listener) {
        // With a null listener nothing is queued at all, so the update is silently skipped.
        if (listener != null) {
            Object[] obj = new Object[] {hashCode,ctx,record_id,saveUrl};

            enqueue(TYPE_UPDATE, callbackHandler, obj, listener);
        }
    }

    /**
     * Query records.
     *
     * @param hashCode the hash code
     * @param ctx the ctx
     * @param listener the listener
     */
    public void queryRecords(int hashCode, Context ctx, ResultListener listener) {
        // A query without a listener is dropped, since its only effect is the result it delivers.
        if (listener != null) {
            Object[] obj = new Object[] {hashCode,ctx};

            enqueue(TYPE_QUERY, callbackHandler, obj, listener);
        }
    }


    /**
     * Dispatches the queued record tasks by their type.
     */
    private class AsyncUserTaskRunner implements TaskCallback {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onTask(Task task) {
            // Type codes are not in numeric order; TYPE_TIMESTAMP is 3 and TYPE_REMOVE is 4, so
            // match on the constants, not on position.
            switch (task.type) {
                case TYPE_QUERY:
                    handleQuery(task.arg, task.result);
                    break;
                case TYPE_UPDATE:
                    handleUpdate(task.arg, task.result);
                    break;
                case TYPE_TIMESTAMP:
                    handleTimestamp(task.arg, task.result);
                    break;
                case TYPE_REMOVE:
                    handleRemove(task.arg, task.result);
                    break;
                default:
                    Logger3.warnUnknown(task.type);
                    break;
            }
        }

        /**
         * Handle query.
         *
         * @param params the task arguments
         * @param result the result
         */
        private void handleQuery(Object params, Object result) {
            Object[] arg = (Object[]) params;
            // The first element is always the caller's hash code, passed back with the result so
            // the listener side can tell which request it answers.
            int taskHashCode = (Integer) arg[0];

            Context ctx = (Context) arg[1];
            List<LocalRecordInfo> lstInfos = LocalRecordDao.findAll(ctx);
            sendResult(taskHashCode, result, lstInfos);
        }

        /**
         * Handle update.
         *
         * @param params the task arguments
         * @param result the result
         */
        private void handleUpdate(Object params, Object result) {
            Object[] arg = (Object[]) params;
            int taskHashCode = (Integer) arg[0];
            Context ctx = (Context) arg[1];
            int record_id = (Integer) arg[2];
            String saveUrl = (String) arg[3];
            // Despite the type name, an update renames the record via updateRename and reports its
            // boolean outcome.
            boolean success = LocalRecordDao.updateRename(ctx, record_id, saveUrl);
            sendResult(taskHashCode, result, success);
        }

        /**
         * Handle timestamp.
         *
         * @param params the task arguments
         * @param result the result
         */
        private void handleTimestamp(Object params, Object result) {
            Object[] arg = (Object[]) params;
            int taskHashCode = (Integer) arg[0];
            Context ctx = (Context) arg[1];
            int record_id = (Integer) arg[2];
            long timestamp = (Long) arg[3];
            // The timestamp task writes through AudioDownloadDao, not LocalRecordDao.
            boolean success = AudioDownloadDao.addDownload(ctx, record_id, timestamp);
            sendResult(taskHashCode, result, success);
        }

        /**
         * Handle remove.
         *
         * @param params the task arguments
         * @param result the result
         */
        private void handleRemove(Object params, Object result) {
            Object[] arg = (Object[]) params;
            int taskHashCode = (Integer) arg[0];
            Context ctx = (Context) arg[1];
            int record_id = (Integer) arg[2];
            // Removal also goes through AudioDownloadDao, keyed only by record id.
            boolean success = AudioDownloadDao.removeDownload(ctx, record_id);
            sendResult(taskHashCode, result, success);
        }

    }
}
