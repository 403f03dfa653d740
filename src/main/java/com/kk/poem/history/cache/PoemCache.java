package com.kk.poem.history.cache;

import android.content.Context;

import com.kk.poem.dao.PoemDao;
import com.kk.poem.data.DataLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Poem rows for the BBS lists, loaded in the background by poem id and kept for the life of this
 * object. Meant for the UI thread.
 */
public class PoemCache implements DataLoader.ResultListener {

    /**
     * Only these columns are loaded, so cached rows hold no other poem fields.
     */
    private static final long FIELDS = PoemDao.FLAG_TITLE | PoemDao.FLAG_AUTHOR
            | PoemDao.FLAG_DYNASTY | PoemDao.FLAG_SUMMARY;

    public interface PoemLoadListener {
        void onPoemLoaded(int poemId, PoemDao.PoemRecord record);
    }

    /**
     * A key with a null value is a load still running, so a redraw does not queue it again.
     */
    private final Map<Integer, PoemDao.PoemRecord> records = new HashMap<Integer, PoemDao.PoemRecord>();
    private PoemLoadListener listener;

    /**
     * The context is not kept.
     */
    public PoemCache(Context context) {
    }

    /**
     * One listener at a time; a new one replaces the old. With null, rows still cache but nobody
     * hears.
     */
    public void setListener(PoemLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the cached row, or null when it is not loaded yet; the listener hears when it is.
     */
    public PoemDao.PoemRecord getPoem(int poemId) {
        if (!records.containsKey(poemId)) {
            records.put(poemId, null);
            // The poem id doubles as the request code, so onResult knows which row came back.
            DataLoader.getInstance().loadPoemById(poemId, poemId, FIELDS, this);
        }
        // The first call for an id returns null. A load that delivers null keeps the id mapped to
        // null, and it is not requested again.
        return records.get(poemId);
    }

    /**
     * Same as getPoem, including starting a load on a miss.
     */
    public PoemDao.PoemRecord findRecord(int poemId) {
        return getPoem(poemId);
    }

    @Override
    public void onResult(int code, Object result) {
        PoemDao.PoemRecord record = (PoemDao.PoemRecord) result;
        // The code is the poem id passed as the request code in getPoem.
        records.put(code, record);
        if (listener != null) {
            listener.onPoemLoaded(code, record);
        }
    }
}
