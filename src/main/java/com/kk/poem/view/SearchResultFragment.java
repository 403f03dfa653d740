/*
 * Shows poem search results for one query and mode, fetched either from a search server or from
 * the local poem database in a background AsyncTask; the local search also serves as the server's
 * fallback. startSearch cancels earlier work and picks the path. Server replies arrive in
 * SearchResponseListener and errors in SearchErrorListener, and either may call searchLocally;
 * local results arrive in SearchTask.deliverResults. Both paths fill the shared results list, hand
 * it to SearchResultAdapter and switch the ViewFlipper between the loading, results and empty
 * pages. The adapter also tracks which results are in the read list through DataListenerRegistry,
 * and the fragment rebinds its rows when settings switch between simplified and traditional text.
 */
package com.kk.poem.view;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.kk.sync.core.DataListener;
import com.kk.sync.core.DataListenerRegistry;
import com.kk.b.a.store.SyncKeyPair;
import com.kk.poem.R;
import com.kk.poem.activity.PoemSearchActivity;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.dao.PoemRepository;
import com.kk.poem.dao.SummaryDao;
import com.kk.poem.data.poem.FavoriteRecord;
import com.kk.poem.net.request.SearchPoemRequest;
import com.kk.poem.presenter.ReadListListener;
import com.kk.poem.presenter.ReadListPresenterImpl;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SearchResultFragment extends Fragment implements Observer
{
    /**
     * Search modes passed to setSearchType. SearchTask picks the local repository query by mode,
     * and searchOnline maps each mode to the server's type number. Only MODE_ALL combines prefix,
     * content and multi-keyword search.
     */
    public static final int MODE_TITLE = 101;
    public static final int MODE_AUTHOR = 102;
    public static final int MODE_CONTENT = 103;
    public static final int MODE_ALL = 104;
    private static final String TAG = "SearchResultFragment";

    /**
     * Pages of the ViewFlipper chosen by showState: 1 is child 0 (the list), 2 is child 1 (loading
     * text) and 3 is child 2 (no-results text).
     */
    private static final int STATE_RESULTS = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_EMPTY = 3;
    private static final String SPACE = " ";
    private static final String COMMA = ",";

    private static final String QUERY_URL_PATH = "api/poem/query.do";

    private ViewFlipper viewFlipper;
    ListView listView;
    SearchResultAdapter adapter;

    private boolean useServer;
    private FontConverter chineseConverter;
    private boolean isTraditional;

    private ReadListPresenterImpl poemDataManager;

    private Object requestTag;
    private SearchPoemRequest currentRequest;
    private SearchTask localTask;
    /**
     * Shared result list. SearchResponseListener refills it, SearchTask.deliverResults may replace
     * it with the task's own list, and reload clears it. An empty list is what lets onViewCreated
     * and setUserVisibleHint start a search.
     */
    List<PoemSearchActivity.SearchItem> results = new LinkedList<>();
    private int searchType;
    /**
     * Starts empty, and startSearch does nothing until setQuery supplies text.
     */
    private String query = "";

    private final int codeOne = STATE_RESULTS;
    private final int codeTwo = STATE_LOADING;
    private final int codeThree = STATE_EMPTY;
    /**
     * Server type sent by searchOnline for MODE_ALL and for any mode it does not map.
     */
    private final int codeFour = 4;

    /**
     * One instance for the fragment's whole life, so removeListener in onDestroyView removes
     * exactly what registerDataListener added.
     */
    private ReadListListener dataListener = new DataChangeListener(this);

    /**
     * Looks up candidates through a summary row keyed by the code of the keyword's first
     * character, then loads that row's poem ids with the given fields. Returns null, not an empty
     * list, when the keyword is empty, when no summary row with a positive id exists, or when the
     * id lookup yields null; callers must check for null.
     */
    private List<PoemSearchActivity.SearchItem> searchLocalByPrefix(String keyword, long fields)
    {
        List<PoemSearchActivity.SearchItem> list = null;
        if (!TextUtils.isEmpty(keyword))
        {
            String firstWord = keyword.substring(0, 1);
            int code = CommonUtils.firstCharCode(firstWord);

            SummaryDao.SummaryRow summaryRecord = PoemRepository.getInstance().getSummary(code, 3L);
            if (summaryRecord != null && summaryRecord.id > 0)
            {
                List<PoemDao.PoemRecord> result = PoemRepository.getInstance().getPoemsByIds(summaryRecord.poemIds, fields);
                if (result != null)
                {
                    list = new LinkedList<>();
                    for (PoemDao.PoemRecord poem : result)
                    {
                        PoemSearchActivity.SearchItem searchResult = new PoemSearchActivity.SearchItem();
                        searchResult.id = poem.id;
                        searchResult.title = poem.title;
                        searchResult.author = poem.author;
                        searchResult.summary = poem.summary;
                        searchResult.video = poem.video;
                        searchResult.voice = poem.voice;
                        list.add(searchResult);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Runs one repository search per non-empty keyword and merges the lists. With one list, the
     * result is that list. With several, poems found by two or more keywords lead. Example: lists
     * A=[1,2,5] and B=[2,7] give the common hits [2]; since that is three or fewer, up to three
     * entries per list are appended, giving [2,1,5,7], with 1, 5 and 7 set to video 0.
     */
    private List<PoemDao.PoemRecord> searchLocalByKeywords(String[] keywords, long fields)
    {
        ArrayList<List<PoemDao.PoemRecord>> temp = new ArrayList<>();
        for (String k : keywords)
        {
            if (!TextUtils.isEmpty(k))
            {
                List<PoemDao.PoemRecord> list = PoemRepository.getInstance().getPoemsBySearch(k, fields);
                temp.add(list);
            }
        }

        List<PoemDao.PoemRecord> result = new ArrayList<>();
        if (!temp.isEmpty())
        {
            if (temp.size() == 1)
            {
                result.addAll(temp.get(0));
            } else
            {
                // poems found by more than one keyword come first
                for (List<PoemDao.PoemRecord> one : temp)
                {
                    collectCommonPoems(one, temp, result);
                }

                // too few common hits: add up to three poems per keyword
                if (result.size() <= 3)
                {
                    // When common hits exist, the appended single-keyword hits get video 0, so the
                    // later sort, which puts larger video first, places them after any common hit
                    // with a positive video.
                    boolean hasOther = result.size() > 0;

                    for (List<PoemDao.PoemRecord> list : temp)
                    {
                        int thressize = 0;
                        for (PoemDao.PoemRecord poem : list)
                        {
                            if (!result.contains(poem))
                            {
                                if (hasOther)
                                {
                                    poem.video = 0;
                                }

                                result.add(poem);
                            }

                            // The counter counts every poem examined, including ones already in
                            // the result, so at most three per list are looked at.
                            thressize++;
                            if (thressize >= 3)
                            {
                                break;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Any other value is logged as unexpected, and the page stays as it was.
     */
    void showState(int state)
    {
        switch (state)
        {
            case STATE_RESULTS:
                viewFlipper.setDisplayedChild(0);
                break;
            case STATE_LOADING:
                viewFlipper.setDisplayedChild(1);
                break;
            case STATE_EMPTY:
                viewFlipper.setDisplayedChild(2);
                break;
            default:
                Logger3.logUnexpected();
                break;
        }
    }

    /**
     * Adds each poem of current whose id also appears in one of the other lists, once only. The
     * other lists are those that are not equal to current by List.equals.
     */
    private void collectCommonPoems(List<PoemDao.PoemRecord> current, ArrayList<List<PoemDao.PoemRecord>> temp,
                                    List<PoemDao.PoemRecord> result)
    {
        for (List<PoemDao.PoemRecord> other : temp)
        {
            if (!current.equals(other))
            {
                for (PoemDao.PoemRecord a : current)
                {
                    for (PoemDao.PoemRecord b : other)
                    {
                        if (a.id == b.id && !result.contains(a))
                        {
                            result.add(a);
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * Trims first, so only a space between words counts: " ab" gives false and "a b" gives true.
     * Null or empty input gives false.
     */
    private boolean containsSpace(String keyword)
    {
        return !TextUtils.isEmpty(keyword) && keyword.trim().contains(SPACE);
    }

    /**
     * Splits a query with no spaces into two-character pieces and appends the whole query. Queries
     * of up to 3 characters or over 12 stay whole. Example: "abcdefg" (length 7) gives size 3 and
     * ["ab", "cd", "efg", "abcdefg"]; the last piece takes the leftover odd character. Empty or
     * all-space input gives an empty array.
     */
    private String[] splitIntoChunks(String keyword)
    {
        String[] keywords;
        if (TextUtils.isEmpty(keyword))
        {
            keywords = new String[0];
        } else
        {
            String query = keyword.trim();
            if (TextUtils.isEmpty(query))
            {
                keywords = new String[0];
            } else
            {
                int length = query.length();
                if (length <= 3)
                {
                    keywords = new String[]{query};
                } else if (length > 12)
                {
                    keywords = new String[]{query};
                } else
                {
                    int size = length / 2;
                    keywords = new String[size + 1];

                    int start = 0;

                    for (int i = 0; i < size; i++)
                    {
                        String key;
                        if (i == size - 1)
                        {
                            key = query.substring(start);
                        } else
                        {
                            key = query.substring(start, start + 2);
                        }

                        keywords[i] = key;
                        start += 2;
                    }

                    keywords[size] = query;
                }
            }
        }

        return keywords;
    }

    /**
     * Returns the words to search for. Without spaces the keyword stays whole, unless needSplit is
     * set and the keyword is longer than 3 characters, in which case splitIntoChunks cuts it up.
     */
    private String[] splitKeywords(String keyword, boolean needSplit)
    {
        String[] keywords;
        if (TextUtils.isEmpty(keyword))
        {
            keywords = new String[0];
        } else if (!containsSpace(keyword))
        {
            if (needSplit)
            {
                if (keyword.length() <= 3)
                {
                    keywords = new String[]{keyword};
                } else
                {
                    keywords = splitIntoChunks(keyword);
                }
            } else
            {
                keywords = new String[]{keyword};
            }
        } else
        {
            // Words are rejoined with commas and split again so that runs of spaces drop out: " a
            // b " trims to "a  b", splits to ["a", "", "b"], builds "a,b,", loses the trailing
            // comma and splits to ["a", "b"]. A comma already inside a word also splits it.
            String[] keys = keyword.trim().split(SPACE);
            StringBuilder sb = new StringBuilder();
            for (String key : keys)
            {
                if (!TextUtils.isEmpty(key))
                {
                    sb.append(key);
                    sb.append(COMMA);
                }
            }

            String query = sb.toString();
            if (query.lastIndexOf(COMMA) == query.length() - 1)
            {
                query = query.substring(0, query.length() - 1);
            }

            keywords = query.split(COMMA);
        }

        return keywords;
    }

    /**
     * Sets the loading and no-results texts, converting them with FontConverter.unmapString when
     * traditional is true, and reapplies the typeface. Does nothing when the fragment has no view.
     */
    private void updateEmptyTexts(boolean traditional)
    {
        if (getView() != null)
        {
            String loading = getString(R.string.info_querying);
            if (traditional)
            {
                loading = chineseConverter.unmapString(loading);
            }

            TextView loadingView = (TextView) getView().findViewById(R.id.search_loading);
            loadingView.setText(loading);

            String text = getString(R.string.search_none_poem);
            if (traditional)
            {
                text = chineseConverter.unmapString(text);
            }

            TextView info = (TextView) (getView().findViewById(R.id.search_none));
            info.setText(text);

            TypefaceManager.applyTypeface(getActivity(), loadingView, info);
        }
    }

    /**
     * Guards work that needs the activity, such as calls from setUserVisibleHint that can arrive
     * before the fragment is attached.
     */
    private boolean isAttached()
    {
        return isAdded() && getActivity() != null;
    }

    /**
     * Creates the presenter on first use, then adds dataListener and asks for the read list, so
     * DataChangeListener can redraw rows when the presenter reports a load, add or remove. Runs on
     * each onViewCreated and is paired with removeListener in onDestroyView.
     */
    private void registerDataListener()
    {
        if (poemDataManager == null)
        {
            poemDataManager = ReadListPresenterImpl.getInstance(getActivity());
        }

        poemDataManager.addListener(dataListener);
        poemDataManager.loadReadList();
    }

    /**
     * Lists SearchItem rows and keeps, in parallel, one FavoriteRecord per item so each row's add
     * button can show whether that poem is in the read list. The records are loaded through
     * DataListenerRegistry under loadEventId, and ResultCacheCallback redraws the list when that
     * load succeeds.
     */
    class SearchResultAdapter extends BaseAdapter
    {
        /**
         * Records whose add or remove is waiting for the registry callback with addEventId or
         * removeEventId; ResultCacheCallback sets their version and then clears them.
         */
        FavoriteRecord addPending;
        FavoriteRecord removePending;

        private DataListener cacheCallback;
        private List<PoemSearchActivity.SearchItem> items;
        private ArrayList<SyncKeyPair> entries;

        int loadEventId;
        int addEventId;
        int removeEventId;

        public SearchResultAdapter()
        {
            addPending = null;
            removePending = null;
            cacheCallback = null;
            items = new LinkedList<>();
            entries = new ArrayList<>();

            // The event ids come from this adapter's hash code offset by 0, 1 and 2, so
            // ResultCacheCallback can pick out the replies meant for this adapter.
            int random = hashCode();
            loadEventId = random + 0;
            addEventId = random + 1;
            removeEventId = random + 2;

            // Registered at construction and unregistered only in release, which onDestroy calls.
            registerCacheCallback();
        }

        /**
         * A poem counts as in the read list when its record exists and its version is not 0.
         * ResultCacheCallback sets the version to 1 after a successful add and to 0 after a
         * successful remove.
         */
        private boolean isInReadList(int poemId)
        {
            boolean isIn;
            FavoriteRecord record = findEntry(poemId);
            if (record == null)
            {
                isIn = false;
            } else
            {
                isIn = record.getVersion() != 0;
            }

            return isIn;
        }

        /**
         * Scans entries in order and returns the first record with the given poem id, or null;
         * every entry is cast to FavoriteRecord.
         */
        final FavoriteRecord findEntry(int poemId)
        {
            FavoriteRecord record = null;

            for (SyncKeyPair entry : entries)
            {
                if (entry != null && poemId == ((FavoriteRecord) entry).poemId)
                {
                    record = (FavoriteRecord) entry;
                    break;
                }
            }

            return record;
        }

        private void registerCacheCallback()
        {
            cacheCallback = new ResultCacheCallback(this);
            DataListenerRegistry.getInstance(SearchResultFragment.this.getContext()).register(cacheCallback);
        }

        public PoemSearchActivity.SearchItem getResult(int position)
        {
            return items.get(position);
        }

        public void release()
        {
            entries.clear();
            items.clear();
            notifyDataSetChanged();
            DataListenerRegistry.getInstance(SearchResultFragment.this.getContext()).unregister(cacheCallback);
        }

        /**
         * Copies the given list into items, so later changes to the caller's list do not reach the
         * adapter, and rebuilds one record per item. A null list empties the adapter. saveEntries
         * then requests read-list state for the new records.
         */
        public void setResults(List<PoemSearchActivity.SearchItem> results)
        {
            items.clear();
            entries.clear();

            if (results != null)
            {
                items.addAll(results);

                for (PoemSearchActivity.SearchItem item : items)
                {
                    entries.add(FavoriteRecord.ofPoem(item.id));
                }
            }

            notifyDataSetChanged();
            saveEntries();
        }

        /**
         * Skipped when there are no records, so an empty result list makes no registry request.
         * Also called from onResume to refresh the button states.
         */
        public void saveEntries()
        {
            if (entries != null && !entries.isEmpty())
            {

                DataListenerRegistry.getInstance(SearchResultFragment.this.getContext()).loadEntries(loadEventId, entries);
            }
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return getResult(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled. A new row inflates the layout, caches its views in a
            // ResultViewHolder tag and applies the typeface once; a recycled row reuses that tag.
            ResultViewHolder holder;
            if (convertView == null)
            {
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.item_search_result, parent, false);
                holder = new ResultViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.item_mingcheng);
                holder.authorView = (TextView) convertView.findViewById(R.id.item_zuozhe);
                holder.summaryView = (TextView) convertView.findViewById(R.id.item_zhaiyao);
                holder.addButton = (ImageButton) convertView.findViewById(R.id.item_readlist_add_btn);
                convertView.setTag(holder);

                TypefaceManager.applyTypeface(SearchResultFragment.this.getActivity(),
                        holder.titleView, holder.authorView, holder.summaryView);
            } else
            {
                holder = (ResultViewHolder) convertView.getTag();
            }

            PoemSearchActivity.SearchItem result = getResult(position);
            String title = result.title;
            String author = result.author;
            String summary = result.summary;
            // Text is converted on every bind, so after a change to the traditional setting,
            // update only needs to rebind the rows.
            if (SearchResultFragment.this.isTraditional)
            {
                title = SearchResultFragment.this.chineseConverter.unmapString(title);
                author = SearchResultFragment.this.chineseConverter.unmapString(author);
                summary = SearchResultFragment.this.chineseConverter.unmapString(summary);
            }

            holder.titleView.setText(title);

            // The right-hand play icon shows only for voice 1. The else branch clears it, because
            // a recycled row may still carry it.
            if (result.voice == 1)
            {
                Drawable top = SearchResultFragment.this.getResources().getDrawable(R.drawable.poem_play_exist_icon);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                holder.titleView.setCompoundDrawables(null, null, top, null);
                holder.titleView.setCompoundDrawablePadding(10);
            } else
            {
                holder.titleView.setCompoundDrawables(null, null, null, null);
            }

            holder.authorView.setText(author);
            holder.summaryView.setText(summary);

            if (isInReadList(result.id))
            {
                holder.addButton.setImageResource(R.drawable.search_item_added_normal);
            } else
            {
                holder.addButton.setImageResource(R.drawable.item_search_add_slt);
            }

            // A new listener on each bind ties the button to this row's current result rather than
            // to whatever the recycled row showed before.
            holder.addButton.setOnClickListener(new FavoriteClickListener(this, result));

            return convertView;
        }

        private class ResultViewHolder
        {
            private TextView titleView;
            private TextView authorView;
            private TextView summaryView;
            private ImageButton addButton;

            private ResultViewHolder()
            {
            }
        }

    }

    /**
     * Runs the local database search off the main thread for the query given at construction,
     * using the fragment's searchType as it is when the task runs. onPreExecute shows the loading
     * page, doInBackground delegates to searchInBackground and onPostExecute delegates to
     * deliverResults.
     */
    class SearchTask extends AsyncTask<Void, Integer, List<PoemSearchActivity.SearchItem>>
    {
        private String query;

        public SearchTask(String query)
        {
            this.query = query;
        }

        /**
         * Compares by id only; a null list contains nothing.
         */
        private boolean containsId(List<PoemSearchActivity.SearchItem> list, int id)
        {
            if (list != null)
            {
                for (PoemSearchActivity.SearchItem r : list)
                {
                    if (r.id == id)
                    {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Returns null for an empty query; otherwise returns a list ordered by descending video.
         * In MODE_ALL, a query with spaces is searched as separate words through
         * searchLocalByKeywords. A single word first takes the prefix candidates whose title or
         * author contains the whole query, then the content matches. If there are no content
         * matches and the query has at least four characters, it searches again by the query's
         * two-character pieces.
         */
        protected List<PoemSearchActivity.SearchItem> searchInBackground(Void... params)
        {
            List<PoemSearchActivity.SearchItem> list = null;
            if (!TextUtils.isEmpty(query))
            {
                list = new LinkedList<>();
                List<PoemDao.PoemRecord> result = null;
                long fields = 28687L;

                if (searchType == MODE_TITLE)
                {
                    result = PoemRepository.getInstance().getPoemsByTitle(query, fields);
                } else if (searchType == MODE_AUTHOR)
                {
                    result = PoemRepository.getInstance().getPoemsByAuthor(query, fields);
                } else if (searchType == MODE_CONTENT)
                {
                    result = PoemRepository.getInstance().getPoemsByOriginal(query, fields);
                } else if (searchType == MODE_ALL)
                {
                    String[] keywords = {query};
                    if (containsSpace(query))
                    {
                        String[] query2s = splitKeywords(query, false);
                        if (query2s != null)
                        {
                            keywords = query2s;
                        }
                    }

                    if (keywords.length == 1)
                    {
                        List<PoemSearchActivity.SearchItem> localList = SearchResultFragment.this.searchLocalByPrefix(query, fields);
                        if (localList != null)
                        {
                            for (PoemSearchActivity.SearchItem result1 : localList)
                            {
                                if (result1.title.contains(query) || result1.author.contains(query))
                                {
                                    list.add(result1);
                                }
                            }
                        }

                        result = PoemRepository.getInstance().getPoemsByOriginal(query, fields);
                        // Example: "abcd" with no content match is retried as ["ab", "cd",
                        // "abcd"].
                        if (result.isEmpty() && query.length() >= 4)
                        {
                            keywords = splitKeywords(query, true);
                            if (keywords.length > 0)
                            {
                                result = SearchResultFragment.this.searchLocalByKeywords(keywords, fields);
                            }
                        }
                    } else if (keywords.length > 1)
                    {
                        result = SearchResultFragment.this.searchLocalByKeywords(keywords, fields);
                    }
                } else
                {
                    Logger3.logUnexpected();
                }

                // Repository hits whose id is already in the list, such as prefix hits, are
                // skipped, so each poem appears once.
                if (result != null)
                {
                    for (PoemDao.PoemRecord poem : result)
                    {
                        if (!containsId(list, poem.id))
                        {
                            PoemSearchActivity.SearchItem searchResult = new PoemSearchActivity.SearchItem();
                            searchResult.id = poem.id;
                            searchResult.title = poem.title;
                            searchResult.author = poem.author;
                            searchResult.summary = poem.summary;
                            searchResult.video = poem.video;
                            searchResult.voice = poem.voice;

                            list.add(searchResult);
                        }
                    }
                }

                // Collections.sort is stable, so items with equal video keep their order: prefix
                // hits stay before repository hits.
                Collections.sort(list, new ScoreComparator(this));
            }

            return list;
        }

        /**
         * When the task's list is non-empty, the fragment takes that list itself as results;
         * setResults copies it, so the adapter keeps its own items. An empty or null list clears
         * results and shows the empty page.
         */
        protected void deliverResults(List<PoemSearchActivity.SearchItem> list)
        {
            super.onPostExecute(list);
            if (list != null && list.size() != 0)
            {
                SearchResultFragment.this.results = list;
            } else
            {
                SearchResultFragment.this.results.clear();
            }
            if (SearchResultFragment.this.results.size() == 0)
            {
                SearchResultFragment.this.showState(STATE_EMPTY);
            } else
            {
                SearchResultFragment.this.adapter.setResults(SearchResultFragment.this.results);
                SearchResultFragment.this.listView.setSelection(0);
                SearchResultFragment.this.showState(STATE_RESULTS);
            }
        }

        @Override
        protected List<PoemSearchActivity.SearchItem> doInBackground(
                Void... params)
        {
            return searchInBackground(params);
        }

        @Override
        protected void onPostExecute(List<PoemSearchActivity.SearchItem> list)
        {
            deliverResults(list);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            SearchResultFragment.this.showState(STATE_LOADING);
        }
    }

    /**
     * Clears the current results and the adapter, then searches again: MODE_ALL at once, other
     * modes only if visible. A hidden fragment is left with empty results, so setUserVisibleHint
     * starts its search when it is shown.
     */
    public void reload()
    {
        if (isAttached())
        {
            results.clear();
            if (adapter != null)
            {
                adapter.setResults(results);
            }
            if (searchType == MODE_ALL)
            {
                startSearch();
            } else if (getUserVisibleHint())
            {
                startSearch();
            }
        }
    }

    public void setSearchType(int type)
    {
        searchType = type;
    }

    public void setRequestTag(Object tag)
    {
        requestTag = tag;
    }

    /**
     * Cancels any previous server request and local search before starting a new one. An empty
     * query does nothing.
     */
    private void startSearch()
    {
        // Does nothing before attachment, so setUserVisibleHint calls that come too early are
        // dropped; onViewCreated tries again.
        if (isAttached())
        {
            if (currentRequest != null)
            {
                currentRequest.cancel();
            }
            if (localTask != null)
            {
                // cancel(false) lets a running query finish, but AsyncTask then calls onCancelled
                // instead of onPostExecute, so stale results never reach the list.
                localTask.cancel(false);
            }

            if (!TextUtils.isEmpty(query))
            {
                if (useServer)
                {
                    searchOnline(query);
                } else
                {
                    searchLocally();
                }
            }
        }
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

    public void setUseServer(boolean enable)
    {
        useServer = enable;
    }

    /**
     * Builds the query URL with the search text, the server type and a sign parameter, shows the
     * loading page and enqueues the request. The reply goes to SearchResponseListener and any
     * error to SearchErrorListener, and either can fall back to searchLocally.
     */
    public void searchOnline(String request)
    {
        String url = "http://search.example/api/poem/query.do";
        url = StringUtil.setUrlParam(url, "s", request);
        // the server numbers the search types differently from the local modes
        int type = codeFour;
        if (searchType == MODE_TITLE)
        {
            type = 2;
        } else if (searchType == MODE_AUTHOR)
        {
            type = 3;
        } else if (searchType == MODE_CONTENT)
        {
            type = 1;
        }

        url = StringUtil.setUrlParam(url, "type", String.valueOf(type));
        // The sign is the MD5 hex digest of the raw search text followed by a fixed suffix;
        // getBytes uses the platform default charset.
        String sign = request + "SIGN_SALT_PLACEHOLDER";
        byte[] signBytes = sign.getBytes();
        sign = CommonUtils.md5Hex(signBytes);
        url = StringUtil.setUrlParam(url, "sign", sign);

        showState(STATE_LOADING);
        currentRequest = new SearchPoemRequest(url, new SearchResponseListener(this),
                new SearchErrorListener(this));
        // Kept in currentRequest so the next startSearch can cancel it, and tagged with the value
        // given to setRequestTag.
        currentRequest.setTag(requestTag);
        currentRequest.enqueue();
    }

    /**
     * Replaces any running local search with a new task for the current query. Called by
     * startSearch and, as a fallback, by both server listeners.
     */
    final void searchLocally()
    {
        if (localTask != null)
        {
            localTask.cancel(false);
        }
        SearchTask task = new SearchTask(query);
        localTask = task;
        // Above API level 10 the task runs on the shared thread pool rather than on the default
        // executor, which runs tasks one at a time on those releases.
        if (Build.VERSION.SDK_INT > 10)
        {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
        {
            task.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        chineseConverter = FontConverter.getInstance(getActivity().getApplicationContext());

        // If the conversion table fails to load, the failure is logged with this method's file and
        // line, and the fragment still starts.
        try
        {
            chineseConverter.loadTable();
        } catch (IOException e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            String fileLine = element.getFileName() + ":" + element.getLineNumber();
            ErrorLogger.log(fileLine, e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_poem_search_result, container,
                false);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.search_result_viewflipper);
        listView = (ListView) view.findViewById(R.id.search_result_list);
        // The adapter is created with the view and registers its cache callback at once;
        // onDestroy, not onDestroyView, releases it.
        adapter = new SearchResultAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ResultItemClickListener(this));
        // Settings events reach update; the matching unregister is in onDestroyView.
        SettingsNotifier.getInstance().register(this);
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (adapter != null)
        {
            adapter.release();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        SettingsNotifier.getInstance().unregister(this);
        if (poemDataManager != null)
        {
            poemDataManager.removeListener(dataListener);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (adapter != null)
        {
            // Requests the read-list state again so the add buttons reflect changes made while the
            // fragment was paused.
            adapter.saveEntries();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Picks simplified or traditional text from the stored setting before any row is bound.
        if (NetworkUtils2.isTraditionalEnabled(getActivity()))
        {
            isTraditional = true;
            updateEmptyTexts(isTraditional);
        } else
        {
            isTraditional = false;
            updateEmptyTexts(isTraditional);
        }

        registerDataListener();

        // Searches now only when visible and with nothing loaded yet; otherwise setUserVisibleHint
        // or reload starts the search.
        if (getUserVisibleHint())
        {
            if (results.isEmpty())
            {
                startSearch();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // A fragment that becomes visible with no results starts a search; one that already has
        // results keeps them.
        if (isVisibleToUser)
        {
            if (results.isEmpty())
            {
                startSearch();
            }
        }
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Event type 1 switches to traditional text and any other type switches to simplified. A
        // null event changes nothing but still rebinds the list below.
        SettingsNotifier.SettingsEvent event = (SettingsNotifier.SettingsEvent) data;
        if (event != null)
        {
            if (event.getType() == 1)
            {
                isTraditional = true;
                updateEmptyTexts(isTraditional);
            } else
            {
                isTraditional = false;
                updateEmptyTexts(isTraditional);
            }
        }

        // Setting the adapter again makes the list rebuild every visible row with the current
        // conversion; the first visible position is then restored.
        int position = listView.getFirstVisiblePosition();
        listView.setAdapter(null);
        listView.setAdapter(adapter);
        if (position > 0)
        {
            listView.setSelection(position);
        }
    }
}
