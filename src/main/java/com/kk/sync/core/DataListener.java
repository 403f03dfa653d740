package com.kk.sync.core;

import com.kk.b.a.store.SyncKeyPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives the results of DataListenerRegistry's requests on the main thread. Every callback does
 * nothing by default; a listener overrides the ones it needs and checks the request id it passed.
 * An error code of 0 means success.
 */
public abstract class DataListener {

    /** A sync changed the local data. */
    public void onDataChanged(int requestId) {
    }

    /**
     * Called once for each sync request, including those that waited for a running sync. On error,
     * data may already have been partly applied.
     */
    public void onSyncFinished(int requestId, int errorCode) {
    }

    /** The items of each asked folder type, by the type's key. */
    public void onReadFinished(int requestId, int errorCode, HashMap<String, ArrayList<SyncKeyPair>> values) {
    }

    /**
     * Also reported by notifyChange, which removes the item the same way remove does.
     */
    public void onDeleteFinished(int requestId, int errorCode) {
    }

    /** status is 1 when the item is stored, else 0. */
    public void onStatusLoaded(int requestId, int errorCode, int status) {
    }

    /**
     * Error 0 also when the item was already stored; nothing is changed then.
     */
    public void onAdded(int requestId, int errorCode) {
    }

    /**
     * Error 0 also when the item was not stored.
     */
    public void onRemoved(int requestId, int errorCode) {
    }

    /** The items asked for, each with its version set to 1 when stored, else 0. */
    public void onListLoaded(int requestId, int errorCode, List<SyncKeyPair> items) {
    }
}
