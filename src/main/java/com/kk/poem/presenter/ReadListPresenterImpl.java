/*
 * Keeps the set of read article ids in memory, backed by FavoriteDao, and tells registered
 * listeners when it changes. One shared instance holds a SparseIntArray whose keys are the ids;
 * every put in this code stores 1. loadReadList fills it on a ReadListLoadThread, which sets
 * loaded and posts MSG_LOAD. Until then, isRead and setRead only log a warning and return false.
 * setRead writes to the store first and changes the map only if the store call succeeds; it then
 * posts MSG_ADD or MSG_REMOVE, which ReadListHandler passes to every listener on its own thread.
 */
package com.kk.poem.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;

import com.kk.poem.provider.FavoriteDao;
import com.kk.poem.provider.ReadHistoryStore.ReadHistoryEntry;
import com.kk.poem.util.Logger3;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReadListPresenterImpl implements ReadListPresenter {

    private static final String TAG = "ReadListPresenterImpl";
    private static ReadListPresenterImpl instance;
    private List<ReadListListener> listeners;
    private static final int MSG_LOAD = 1;
    private static final int MSG_ADD = 2;
    private static final int MSG_REMOVE = 3;
    volatile boolean loaded;
    SparseIntArray readPositions = new SparseIntArray();
    final Object lock = new Object();
    Context context;
    ReadListHandler handler;

    private ReadListPresenterImpl(Context context) {
        this.context = context.getApplicationContext();
        // The Handler binds to the Looper of the thread that first calls getInstance, so that
        // thread needs a Looper or the Handler constructor throws; every listener callback runs
        // there.
        handler = new ReadListHandler(this);
    }

    /**
     * The first call creates the instance from its context; later calls return it and ignore their
     * argument.
     */
    public static ReadListPresenterImpl getInstance(Context context) {
        if (instance == null) {
            instance = new ReadListPresenterImpl(context);
        }
        return instance;
    }

    /**
     * Once loaded, a call skips the store and only posts MSG_LOAD again, so a listener added later
     * still gets onLoaded.
     */
    public void loadReadList() {
        if (!loaded) {
            new ReadListLoadThread(this).start();
        } else {
            handler.sendEmptyMessage(MSG_LOAD);
        }
    }

    static class ReadListHandler extends Handler {

        /**
         * A weak reference, so pending messages do not keep the presenter alive; messages arriving
         * after it is collected are dropped.
         */
        private WeakReference<ReadListPresenterImpl> presenter;

        public ReadListHandler(ReadListPresenterImpl presenter) {
            this.presenter = new WeakReference<ReadListPresenterImpl>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            ReadListPresenterImpl rlp = presenter.get();
            if (rlp != null) {
                switch (msg.what) {
                case MSG_LOAD:
                    if (rlp.listeners != null) {
                        // Listeners are walked by index up to a size read once, and null entries
                        // are skipped.
                        int N = rlp.listeners.size();
                        for (int i = 0; i < N; i++) {
                            ReadListListener l = rlp.listeners.get(i);
                            if (l != null) {
                                l.onLoaded();
                            }
                        }
                    }
                    break;
                case MSG_ADD:
                    if (rlp.listeners != null) {
                        int N = rlp.listeners.size();
                        for (int i = 0; i < N; i++) {
                            ReadListListener l = rlp.listeners.get(i);
                            if (l != null) {
                                l.onAdded();
                            }
                        }
                    }
                    break;
                case MSG_REMOVE:
                    if (rlp.listeners != null) {
                        int N = rlp.listeners.size();
                        for (int i = 0; i < N; i++) {
                            ReadListListener l = rlp.listeners.get(i);
                            if (l != null) {
                                l.onRemoved();
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }

    }

    /**
     * The list is created on first use. Duplicates are kept, so a listener added twice is notified
     * twice, and removeListener takes out only one copy.
     */
    public void addListener(ReadListListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<ReadListListener>();
        }
        listeners.add(listener);
    }

    public boolean isRead(int articleId) {
        boolean read = false;
        if (!loaded) {
            Logger3.warn();
        } else {
            // Negative ids answer false without a lookup; any id present as a key counts as read.
            if (articleId < 0) {
                return false;
            }
            read = readPositions.indexOfKey(articleId) >= 0;
        }
        return read;
    }

    @Override
    public boolean setRead(int articleId, int action) {
        boolean res = false;
        if (!loaded) {
            Logger3.warn();
        } else {
            if (articleId < 0) {
                return false;
            }
            // ACTION_READ on an id already read, ACTION_UNREAD on one not read, or any other
            // action value changes nothing and returns false. Example: setRead(42, 1) on an unread
            // 42 inserts an entry stamped with the current time. Only if that insert succeeds does
            // it put 42 in the map, return true and post MSG_ADD.
            if (action == ACTION_READ) {
                if (!isRead(articleId)) {
                    ReadHistoryEntry readEntity = new ReadHistoryEntry();
                    readEntity.poemId = articleId;
                    readEntity.time = System.currentTimeMillis();
                    if (FavoriteDao.insert(context, readEntity)) {
                        synchronized (lock) {
                            readPositions.put(articleId, 1);
                        }
                        res = true;
                        handler.sendEmptyMessage(MSG_ADD);
                    }
                }
            } else if (action == ACTION_UNREAD) {
                if (isRead(articleId)) {
                    // The map entry is removed only after the store delete succeeds, which keeps
                    // memory and storage in step.
                    if (FavoriteDao.deleteById(context, articleId)) {
                        synchronized (lock) {
                            readPositions.delete(articleId);
                        }
                        res = true;
                        handler.sendEmptyMessage(MSG_REMOVE);
                    }
                }
            }
        }

        return res;
    }

    public void removeListener(ReadListListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

}
