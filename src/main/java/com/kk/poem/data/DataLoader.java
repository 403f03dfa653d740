/*
 * Singleton front for poem-database queries. Each public method packs its request code and
 * parameters into an Object array and enqueues it with a type constant and the shared
 * DataCallback, but only when a listener is given. A worker thread calls DataCallback.onTask,
 * which switches on the type and unpacks the array by position. It then queries PoemRepository and
 * sends the result, tagged with the code, to the listener on the main thread. Each public method's
 * array layout must match the indices its handler reads.
 */
package com.kk.poem.data;

import android.os.Looper;

import com.kk.poem.dao.CategoryTable;
import com.kk.poem.dao.ChaodaiEntry;
import com.kk.poem.dao.CommentRepository;
import com.kk.poem.dao.CongshuRepository;
import com.kk.poem.dao.FavoriteRepository;
import com.kk.poem.dao.HistoryRepository;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.dao.PoemRepository;
import com.kk.poem.dao.SearchRepository;
import com.kk.poem.dao.SummaryDao;
import com.kk.poem.dao.TicaiDao;
import com.kk.poem.util.Logger3;

import java.util.List;

public class DataLoader extends BaseTaskExecutor {

    /**
     * Lazily creates the one instance without a lock, so it must be called on the main thread; a
     * call from elsewhere only logs a warning and still proceeds. Creating it on the main thread
     * also makes listeners run there.
     */
    public static DataLoader getInstance() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger3.logWarning("This can only call by UI Thread!");
        }
        if (instance == null) {
            instance = new DataLoader();
        }
        return instance;
    }

    private DataLoader() {

    }

    /**
     * A null listener drops the request without queuing anything. The array {code, id,
     * milleSecond} is autoboxed as Integer, Integer, Long and read back at indices 0 to 2 by
     * handlePoemById.
     */
    public void loadPoemById(int code, int id, long milleSecond, ResultListener listener) {
        if (listener != null) {
            enqueue(TYPE_POEM_BY_ID, callback, new Object[] { code, id, milleSecond }, listener);
        }
    }

    /**
     * ids is stored as the same array reference, so changes the caller makes before a worker runs
     * the task are seen by the query.
     */
    public void loadPoemsByIds(int code, String [] ids, long milleSecond, ResultListener listener) {
        if (listener != null) {
            enqueue(TYPE_IDS, callback, new Object[] { code, ids, milleSecond }, listener);
        }
    }

    /**
     * Nine-element layout: index 0 code, 1 to 6 title, author, dynasty, textId, key,
     * classification, 7 milleSecond, 8 type.
     */
    public void loadFilteredPoems(int code, String title, String author, String dynasty, String textId,
            String key, String classification, long milleSecond, String type, ResultListener listener) {
        if (listener != null) {
            enqueue(TYPE_FILTERED, callback, new Object[] { code, title, author, dynasty, textId, key,
                    classification, milleSecond, type }, listener);
        }
    }

    public void searchAll(int code, String key, long milleSecond, ResultListener listener) {
        if (listener != null) {
            enqueue(TYPE_SEARCH_ALL, callback, new Object[] { code, key, milleSecond }, listener);
        }
    }

    /**
     * Two-element layout {code, milleSecond}, shared by loadCategories, loadCongshu, loadHistory,
     * loadTicai, loadComments and loadFavorites.
     */
    public void loadChaodai(int code, long milleSecond, ResultListener listener) {
        if (listener != null) {
            enqueue(TYPE_CHAODAI, callback, new Object[] { code, milleSecond }, listener);
        }
    }

    /**
     * Same layout as loadPoemById, but tagged TYPE_SUMMARY, so handleSummary reads it.
     */
    public void loadSummary(int code, int id, long milleSecond, ResultListener listener) {
        if (listener != null) {
            enqueue(TYPE_SUMMARY, callback, new Object[] { code, id, milleSecond }, listener);
        }
    }

    public void loadCategories(int code, long milleSecond, ResultListener listener) {
        if (listener != null) {
            enqueue(TYPE_CATEGORIES, callback, new Object[] { code, milleSecond }, listener);
        }
    }

    public void loadCongshu(int code, long milleSecond, ResultListener listener) {
        if (listener != null) {
            enqueue(TYPE_CONGSHU, callback, new Object[] { code, milleSecond }, listener);
        }
    }

    public void loadHistory(int code, long milleSecond, ResultListener listener) {
        if (listener != null) {
            enqueue(TYPE_HISTORY, callback, new Object[] { code, milleSecond }, listener);
        }
    }

    public void loadTicai(int code, long milleSecond, ResultListener listener) {
        if (listener != null) {
            enqueue(TYPE_TICAI, callback, new Object[] { code, milleSecond }, listener);
        }
    }

    public void loadComments(int code, long milleSecond, ResultListener listener) {
        if (listener != null) {
            enqueue(TYPE_COMMENTS, callback, new Object[] { code, milleSecond }, listener);
        }
    }

    public void loadFavorites(int code, long milleSecond, ResultListener listener) {
        if (listener != null) {
            enqueue(TYPE_FAVORITES, callback, new Object[] { code, milleSecond }, listener);
        }
    }

    /**
     * Four-element layout {code, key, value, milleSecond}, read in that order by
     * handleSearchHistory.
     */
    public void searchHistory(int code, String key, String value, long milleSecond,
            ResultListener listener) {
        if (listener != null) {
            enqueue(TYPE_SEARCH_HISTORY, callback, new Object[] { code, key, value, milleSecond },
                    listener);
        }
    }
    /**
     * One callback serves every task of this loader; it keeps no fields, so several workers can
     * run it at once.
     */
    private DataCallback callback = new DataCallback();

    private class DataCallback implements TaskCallback {
        @Override
        public void onTask(Task task) {
            switch (task.type) {
                case TYPE_POEM_BY_ID:
                    handlePoemById(task);
                    break;
                case TYPE_IDS:
                    handlePoemsByIds(task);
                    break;
                case TYPE_FILTERED:
                    handleFilteredPoems(task);
                    break;
                case TYPE_SEARCH_ALL:
                    handleSearchAll(task);
                    break;
                case TYPE_CHAODAI:
                    handleChaodai(task);
                    break;
                case TYPE_CATEGORIES:
                    handleCategories(task);
                    break;
                case TYPE_CONGSHU:
                    handleCongshu(task);
                    break;
                case TYPE_HISTORY:
                    handleHistory(task);
                    break;
                case TYPE_SUMMARY:
                    handleSummary(task);
                    break;
                case TYPE_TICAI:
                    handleTicai(task);
                    break;
                case TYPE_COMMENTS:
                    handleComments(task);
                    break;
                case TYPE_FAVORITES:
                    handleFavorites(task);
                    break;
                case TYPE_SEARCH_HISTORY:
                    handleSearchHistory(task);
                    break;
                // An unknown type is only logged, and its listener is never called.
                default:
                    Logger3.logUnknownCode(task.type);
            }
        }

        private void handlePoemById(Task task) {
            Object[] args = (Object[]) task.arg;
            // The cast unboxes the Integer; if a packing method and its handler disagree on
            // layout, a ClassCastException is thrown on the worker thread.
            int code = (Integer) args[0];
            int poemId = (Integer) args[1];
            long milleSecond = (Long) args[2];
            PoemDao.PoemRecord record = PoemRepository.getInstance().getPoemById(poemId, milleSecond);
            // Whatever getPoemById returns is passed on as extra, so a null record reaches the
            // listener as null.
            sendResult(code, task.result, record);
        }

        private void handlePoemsByIds(Task task) {
            Object[] args = (Object[]) task.arg;
            int code = (Integer) args[0];
            String[] ids = (String[]) args[1];
            long milleSecond = (Long) args[2];
            List<PoemDao.PoemRecord> list = PoemRepository.getInstance().getPoemsByIds(ids, milleSecond);
            sendResult(code, task.result, list);
        }

        private void handleFilteredPoems(Task task) {
            Object[] args = (Object[]) task.arg;
            int code = (Integer) args[0];
            String title = (String) args[1];
            String author = (String) args[2];
            String dynasty = (String) args[3];
            String textId = (String) args[4];
            String key = (String) args[5];
            String classification = (String) args[6];
            long milleSecond = (Long) args[7];
            String type = (String) args[8];
            // The repository takes type before classification, unlike the array, where
            // classification is index 6 and type index 8.
            List<PoemDao.PoemRecord> list = PoemRepository.getInstance().searchPoems(title, author,
                    dynasty, textId, key, type, classification, milleSecond);
            sendResult(code, task.result, list);
        }

        private void handleSearchAll(Task task) {
            Object[] args = (Object[]) task.arg;
            int code = (Integer) args[0];
            String key = (String) args[1];
            long milleSecond = (Long) args[2];
            List<PoemDao.PoemRecord> list = PoemRepository.getInstance().getPoemsBySearch(key, milleSecond);
            sendResult(code, task.result, list);
        }

        private void handleChaodai(Task task) {
            Object[] args = (Object[]) task.arg;
            int code = (Integer) args[0];
            long milleSecond = (Long) args[1];
            // All two-element handlers read code at index 0 and milleSecond at index 1.
            List<ChaodaiEntry.ChaodaiItem> list = PoemRepository.getInstance().getChaodai(milleSecond);
            sendResult(code, task.result, list);
        }

        private void handleCategories(Task task) {
            Object[] args = (Object[]) task.arg;
            int code = (Integer) args[0];
            long milleSecond = (Long) args[1];
            List<CategoryTable.CategoryItem> list = PoemRepository.getInstance().getCategories(milleSecond);
            sendResult(code, task.result, list);
        }

        private void handleCongshu(Task task) {
            Object[] args = (Object[]) task.arg;
            int code = (Integer) args[0];
            long milleSecond = (Long) args[1];
            List<CongshuRepository.CongshuEntry> list = PoemRepository.getInstance().getCongshu(milleSecond);
            sendResult(code, task.result, list);
        }

        private void handleHistory(Task task) {
            Object[] args = (Object[]) task.arg;
            int code = (Integer) args[0];
            long milleSecond = (Long) args[1];
            List<HistoryRepository.HistoryItem> list = PoemRepository.getInstance().getHistory(milleSecond);
            sendResult(code, task.result, list);
        }

        private void handleSummary(Task task) {
            Object[] args = (Object[]) task.arg;
            int code = (Integer) args[0];
            int poemId = (Integer) args[1];
            long milleSecond = (Long) args[2];
            SummaryDao.SummaryRow summary = PoemRepository.getInstance().getSummary(poemId, milleSecond);
            sendResult(code, task.result, summary);
        }

        private void handleTicai(Task task) {
            Object[] args = (Object[]) task.arg;
            int code = (Integer) args[0];
            long milleSecond = (Long) args[1];
            List<TicaiDao.TicaiRow> list = PoemRepository.getInstance().getTicai(milleSecond);
            sendResult(code, task.result, list);
        }

        private void handleComments(Task task) {
            Object[] args = (Object[]) task.arg;
            int code = (Integer) args[0];
            long milleSecond = (Long) args[1];
            List<CommentRepository.CommentItem> list = PoemRepository.getInstance().getComments(milleSecond);
            sendResult(code, task.result, list);
        }

        private void handleFavorites(Task task) {
            Object[] args = (Object[]) task.arg;
            int code = (Integer) args[0];
            long milleSecond = (Long) args[1];
            List<FavoriteRepository.FavoriteItem> list = PoemRepository.getInstance().getFavorites(milleSecond);
            sendResult(code, task.result, list);
        }

        private void handleSearchHistory(Task task) {
            Object[] args = (Object[]) task.arg;
            int code = (Integer) args[0];
            String key = (String) args[1];
            String value = (String) args[2];
            long milleSecond = (Long) args[3];
            // key and value go to the repository in the same order they were packed.
            List<SearchRepository.SearchItem> list = PoemRepository.getInstance().getSearchItems(key, value,
                    milleSecond);
            sendResult(code, task.result, list);
        }
    }

    /**
     * Types only need to be distinct within this class because each task carries its own callback;
     * PoemLoader reuses 1 and 2 without clashing.
     */
    private static final int TYPE_POEM_BY_ID = 1;
    private static final int TYPE_IDS = 2;
    private static final int TYPE_FILTERED = 3;
    private static final int TYPE_SEARCH_ALL = 4;
    private static final int TYPE_CHAODAI = 5;
    private static final int TYPE_CATEGORIES = 7;
    private static final int TYPE_CONGSHU = 8;
    private static final int TYPE_HISTORY = 9;
    private static final int TYPE_SUMMARY = 10;
    private static final int TYPE_TICAI = 11;
    private static final int TYPE_COMMENTS = 12;
    private static final int TYPE_FAVORITES = 13;
    private static final int TYPE_SEARCH_HISTORY = 14;

    /**
     * Set once by getInstance and never cleared.
     */
    private static DataLoader instance;

}
