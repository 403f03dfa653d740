/*
 * Loads every stored read entry off the calling thread. It merges the ids into the presenter's
 * readPositions under the presenter's lock, keeping ids already present.
 */
package com.kk.poem.presenter;

import com.kk.poem.provider.FavoriteDao;
import com.kk.poem.provider.ReadHistoryStore.ReadHistoryEntry;

import java.util.List;

class ReadListLoadThread extends Thread {

    final ReadListPresenterImpl presenter;

    ReadListLoadThread(ReadListPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        List<ReadHistoryEntry> result = FavoriteDao.findAll(presenter.context);
        synchronized (presenter.lock) {
            for (ReadHistoryEntry entry : result) {
                // An id already in the map, such as one marked read by setRead while this load
                // ran, is left as it is.
                if (presenter.readPositions.indexOfKey(entry.poemId) < 0) {
                    presenter.readPositions.put(entry.poemId, 1);
                }
            }
        }
        // loaded is set only after the merge, so isRead and setRead act on the map once it is
        // complete; message 1 is MSG_LOAD.
        presenter.loaded = true;
        // notify the listeners that the read list is loaded
        presenter.handler.sendEmptyMessage(1);
    }
}
