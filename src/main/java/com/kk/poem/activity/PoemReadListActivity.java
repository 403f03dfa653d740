/*
 * Shows the user's favorite poems in a swipeable list, with a title bar that can start a sync.
 * onCreate wires the views, loads the font conversion table and subscribes to settings changes, a
 * local text-size broadcast, the read-list presenter and the login registry. Each of these
 * subscriptions is undone in onDestroy. loadFavorites runs a background task that turns the
 * favorites entries into poem records from the local repository. Entries not found locally are
 * marked as placeholders, and their ids go back to the main thread, where getPoem requests them
 * over the network once per id and then serves them from poemCache. The loggedIn flag decides
 * whether displayed text passes through the converter.
 */
package com.kk.poem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.kk.sync.core.DataListener;
import com.kk.sync.core.DataListenerRegistry;
import com.kk.sync.core.FileUtils;
import com.kk.b.a.store.SyncKeyPair;
import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.dao.PoemRepository;
import com.kk.poem.data.poem.FavoriteRecord;
import com.kk.poem.data.poem.StatsAction;
import com.kk.poem.data.poem.SyncHelper;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.request.PoemYuanwenRequest;
import com.kk.poem.presenter.ReadListListener;
import com.kk.poem.presenter.ReadListPresenterImpl;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.opensource.AndroidSwipeLayout.SwipeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PoemReadListActivity extends BaseActivity implements View.OnClickListener, Observer {

    @SuppressWarnings("unused")
    private static final String TAG = "PoemReadListActivity";

    /**
     * Class does not override hashCode, so this is an identity hash. The two action codes below
     * differ by exactly one, but their values can change between process starts, so they should
     * not be persisted.
     */
    private static final int CLASS_HASH = PoemReadListActivity.class.hashCode();
    static final int ACTION_READ = CLASS_HASH + 0;
    static final int ACTION_SYNC = CLASS_HASH + 1;

    private static final String POEM_GET_PATH = "api/poem/get.do";
    private ListView listView;
    private ImageView syncView, syncingView;
    private TextView titleView;
    private TextView emptyView;
    private View backView;
    PoemListAdapter adapter;
    SwipeLayout swipeLayout;

    private FontConverter converter;

    private ReadListPresenterImpl syncManager;

    /**
     * LoadFavoritesTask casts every element to FavoriteRecord, so any other SyncKeyPair stored
     * here makes that task throw ClassCastException.
     */
    ArrayList<SyncKeyPair> favorites;
    FavoriteRecord.FavoriteComparator favoriteStore;
    /**
     * This is set from NetworkUtils2.isWifi in onCreate and from the settings event type in
     * update. When true, the title, the empty-view text and every row's title, author and summary
     * go through converter.convert.
     */
    private boolean loggedIn;
    /**
     * Keyed by poem id. getPoem only reads this cache; a missing key triggers a network request
     * instead.
     */
    SparseArray<PoemDao.PoemRecord> poemCache = new SparseArray<PoemDao.PoemRecord>();
    /**
     * Holds each poem id already passed to requestPoem, with the value equal to the key, since
     * only membership is checked. Because of this, an id is requested at most once until onDestroy
     * clears the map.
     */
    SparseIntArray requestedIds = new SparseIntArray();
    /**
     * Every poem request carries this one tag, so onDestroy can cancel all of them with a single
     * cancelAll call.
     */
    private Object requestTag = new Object();

    /**
     * LoadFavoritesTask.onPostExecute replaces this reference wholesale; the adapter reads
     * whichever list is current.
     */
    List<PoemDao.PoemRecord> poemList = new ArrayList<PoemDao.PoemRecord>();
    private SizeChangeReceiver sizeReceiver;
    int statsRequestId = 0;
    PoemDao.PoemRecord currentPoem = null;
    private DataListener loginObserver = null;
    private ReadListListener syncListener = new SyncListenerImpl(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_poem_readlist);

        titleView = (TextView) findViewById(R.id.title_only_bar_name);
        titleView.setText(R.string.slid_fav);

        findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);

        backView = findViewById(R.id.image_back);
        syncView = (ImageView) findViewById(R.id.fav_sync);
        syncingView = (ImageView) findViewById(R.id.fav_syncing);
        backView.setOnClickListener(this);
        syncView.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.poem_readlist_lsw);
        adapter = new PoemListAdapter();
        listView.setAdapter(adapter);
        adapter.setMode(com.opensource.AndroidSwipeLayout.util.Attributes.Mode.Single);
        listView.setOnItemClickListener(new ListItemClickListener(this));
        emptyView = (TextView) findViewById(R.id.emptyView);
        listView.setEmptyView(emptyView);
        converter = FontConverter.getInstance(getApplicationContext());
        // If loading the table fails, the error is logged and the activity carries on, still using
        // the same converter instance.
        try {
            converter.loadTable();
        } catch (IOException e) {
            // Frame 0 of a fresh Throwable is this onCreate call, so the log key is this file name
            // and line number.
            final StackTraceElement loc = new Throwable().getStackTrace()[0];
            ErrorLogger.log(loc.getFileName() + ":" + loc.getLineNumber(), e.toString());
        }
        SettingsNotifier.getInstance().addListener(this);
        if (NetworkUtils2.isWifi(getApplicationContext())) {
            loggedIn = true;
            updateTitleText(true);
        } else {
            loggedIn = false;
            updateTitleText(false);
        }
        adapter.notifyDataSetInvalidated();
        TypefaceManager.applyTypeface(getApplicationContext(), titleView, emptyView);

        // The listener is added before loadReadList so that any notification the load produces
        // reaches this activity.
        initSyncManager();
        registerSizeReceiver();
        favorites = new ArrayList<SyncKeyPair>();
        favoriteStore = new FavoriteRecord.FavoriteComparator(false);
        registerLoginObserver();
    }

    /**
     * Ids of zero or less give an empty record. For an uncached id such as 42, the first call
     * enqueues a request and returns an empty record. Later calls for 42 return an empty record
     * again, but without a new request, because requestPoem returns early. Once 42 is in
     * poemCache, the cached record is returned.
     */
    private PoemDao.PoemRecord getPoem(int poemId) {
        if (poemId <= 0) {
            return new PoemDao.PoemRecord();
        }
        if (poemCache.indexOfKey(poemId) < 0) {
            requestPoem(poemId);
            return new PoemDao.PoemRecord();
        }
        return poemCache.get(poemId);
    }

    /**
     * Switches between the static sync icon and the animated syncing icon. The cast sits in a try
     * block, so if the drawable is not an AnimationDrawable, only the animation is skipped and the
     * visibility change still applies.
     */
    void applyFitsSystemWindows(boolean isSyncing) {
        if (isSyncing) {
            syncView.setVisibility(View.GONE);
            syncingView.setVisibility(View.VISIBLE);
            try {
                ((AnimationDrawable) syncingView.getDrawable()).start();
            } catch (Exception ignored) {
            }
        } else {
            syncView.setVisibility(View.VISIBLE);
            syncingView.setVisibility(View.GONE);
            try {
                ((AnimationDrawable) syncingView.getDrawable()).stop();
            } catch (Exception ignored) {
            }
        }
    }

    private void requestPoem(int poemId) {
        // Guards against duplicate requests: an id already present returns immediately.
        int position = requestedIds.indexOfKey(poemId);
        if (position >= 0) {
            return;
        }
        // The id is recorded before enqueueing, so a second call for the same id stops at the
        // guard even while the first request is still in flight.
        requestedIds.put(poemId, poemId);

        final int id = poemId;
        String url = "http://poem-api.example/api/poem/get.do";
        // The sign is the MD5 of the id followed by the salt
        String signStr = CommonUtils.md5Hex((poemId + "SIGN_SALT_PLACEHOLDER").getBytes());
        // The id and its sign go into the URL as query parameters; the request classes receive the
        // same id for their callbacks.
        url = StringUtil.setUrlParam(url, "id", String.valueOf(poemId));
        url = StringUtil.setUrlParam(url, "sign", signStr);
        PoemYuanwenRequest request = new PoemYuanwenRequest(url,
                new RequestSuccessListener(this, id),
                new RequestErrorListener(this, id));
        request.setTag(requestTag);
        request.enqueue();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backView)) {
            finish();
        } else if (v.equals(syncView)) {
            // The network check comes before the login check, so a tap while offline only shows a
            // toast and never opens the login screen.
            if (!NetworkUtils.isConnected(PoemReadListActivity.this)) {
                Toast.makeText(PoemReadListActivity.this, R.string.network_not_connect, Toast.LENGTH_SHORT).show();
                return;
            }
            DataListenerRegistry registry = DataListenerRegistry.getInstance(this);
            // Without a signed-in user, this opens LoginActivity with the close flag instead of
            // starting a sync.
            if (!registry.isLoggedIn()) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("bbs_param_login_close_flag", true);
                startActivity(intent);
            } else {
                // Does the same as applyFitsSystemWindows(true), but inline, before the sync
                // starts.
                syncView.setVisibility(View.GONE);
                syncingView.setVisibility(View.VISIBLE);
                try {
                    ((AnimationDrawable) syncingView.getDrawable()).start();
                } catch (Exception ignored) {
                }
                // Each manual sync gets a fresh id from FileUtils.nextId, kept in statsRequestId
                // and passed with CLICK_SYNC to SyncHelper.
                statsRequestId = FileUtils.nextId();
                SyncHelper.getInstance(this).sync(statsRequestId, StatsAction.CLICK_SYNC, "click");
            }
        }
    }

    /**
     * The title is always rebuilt from the string resource, so repeated calls never convert it
     * twice. The empty-view text, however, is read back from the view. Calling this with true
     * twice converts that text twice, and calling it with false leaves whatever text is already
     * showing.
     */
    private void updateTitleText(boolean isChanged) {
        String title = getString(R.string.slid_fav);
        if (isChanged) {
            title = converter.convert(title);
        }
        titleView.setText(title);

        String strTitle = emptyView.getText().toString();
        if (isChanged) {
            strTitle = converter.convert(strTitle);
        }
        emptyView.setText(strTitle);
    }

    /**
     * generateView builds each row and attaches its listeners; fillValues binds the data for a
     * position. onCreate sets Mode.Single on this adapter.
     */
    class PoemListAdapter extends com.opensource.AndroidSwipeLayout.adapters.BaseSwipeAdapter {
        final PoemReadListActivity activity = PoemReadListActivity.this;

        public PoemListAdapter() {
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            // Typefaces and the swipe and click listeners are set once here, when a view is
            // created, not on every bind.
            View view = getLayoutInflater().inflate(R.layout.item_readlist_swipe, parent, false);
            TextView title = (TextView) view.findViewById(R.id.item_mingcheng);
            TextView author = (TextView) view.findViewById(R.id.item_zuozhe);
            TextView content = (TextView) view.findViewById(R.id.item_zhaiyao);
            TextView delText = (TextView) view.findViewById(R.id.item_swipe_delete_text);
            TypefaceManager.applyTypeface(getApplicationContext(), title, author, content, delText);

            SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
            swipeLayout.addSwipeListener(new SwipeStateListener(this));
            swipeLayout.setOnClickListener(new ItemClickListener(this));

            return view;
        }

        @Override
        public void fillValues(int position, View view) {
            TextView title = (TextView) view.findViewById(R.id.item_mingcheng);
            TextView author = (TextView) view.findViewById(R.id.item_zuozhe);
            TextView content = (TextView) view.findViewById(R.id.item_zhaiyao);

            // Marked records are the placeholders from LoadFavoritesTask that hold only an id.
            // getPoem swaps in the cached network copy, or an empty record while that copy is
            // still being fetched.
            PoemDao.PoemRecord record = getItemAt(position);
            if (record != null && record.marked) {
                record = getPoem(record.id);
            }
            if (record != null) {
                String titleText = record.title;
                String authorText = record.author;
                String contentText = record.summary;

                // Empty strings skip conversion so that they fall through to the default texts
                // below.
                if (loggedIn) {
                    if (!TextUtils.isEmpty(titleText))
                        titleText = converter.convert(titleText);
                    if (!TextUtils.isEmpty(authorText))
                        authorText = converter.convert(authorText);
                    if (!TextUtils.isEmpty(contentText))
                        contentText = converter.convert(contentText);
                }

                // A missing title or summary shows a default string, while a missing author hides
                // the author field entirely.
                if (!TextUtils.isEmpty(titleText)) {
                    title.setText(titleText);
                } else {
                    title.setText(R.string.poem_title_empty);
                }
                if (!TextUtils.isEmpty(authorText)) {
                    author.setVisibility(View.VISIBLE);
                    author.setText(authorText);
                } else {
                    author.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(contentText)) {
                    content.setText(contentText);
                } else {
                    content.setText(R.string.poem_content_empty);
                }
            }

            // The delete listener is rebound on every fill, because a recycled view can show a
            // different position.
            View deleteBtn = view.findViewById(R.id.item_swipe_delete_btn);
            deleteBtn.setOnClickListener(new DeleteClickListener(this, position));
        }

        public PoemDao.PoemRecord getItemAt(int position) {
            // Gives no bounds check: an out-of-range position throws. Only getCount guards against
            // a null list.
            return poemList.get(position);
        }

        @Override
        public int getCount() {
            return poemList == null ? 0 : poemList.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids are not stable when poemList changes.
            return position;
        }
    }

    private void registerSizeReceiver() {
        IntentFilter filter = new IntentFilter();
        // SizeChangeReceiver finishes this activity when this action arrives through
        // LocalBroadcastManager.
        filter.addAction("com.kk.poem.action.broadcast_text_size_reset_by_configuration");
        sizeReceiver = new SizeChangeReceiver();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(sizeReceiver, filter);
    }

    private void unregisterSizeReceiver() {
        if (sizeReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(sizeReceiver);
        }
    }

    /**
     * Above SDK 10, the task runs on the shared thread pool; on older versions, it uses plain
     * execute.
     */
    final void loadFavorites() {
        LoadFavoritesTask asyncTask = new LoadFavoritesTask();
        if (Build.VERSION.SDK_INT > 10) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asyncTask.execute();
        }
    }

    private void registerLoginObserver() {
        loginObserver = new LoginObserverImpl(this);
        DataListenerRegistry.getInstance(this).register(loginObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each registration made in onCreate is undone here, and the requests are cancelled by the
        // shared tag, so no callback reaches this finished activity through them.
        unregisterSizeReceiver();
        SettingsNotifier.getInstance().removeListener(this);
        if (syncManager != null) {
            syncManager.removeListener(syncListener);
        }
        RequestQueue requestQueue = RequestQueueHolder.getMainQueue();
        if (requestQueue != null) {
            requestQueue.cancelAll(requestTag);
        }
        // Unregisters the same LoginObserverImpl instance that registerLoginObserver added.
        DataListenerRegistry.getInstance(this).unregister(loginObserver);

        // The cached state is cleared and the adapter told, so the list holds no stale rows.
        favorites.clear();
        poemList.clear();
        poemCache.clear();
        requestedIds.clear();
        adapter.notifyDataSetChanged();
    }

    final void requestSync() {
        // Runs on every onResume, recording RESUME_SYNC under ACTION_READ.
        DataListenerRegistry.getInstance(this).recordStats(ACTION_READ, StatsAction.RESUME_SYNC);
    }

    private void initSyncManager() {
        syncManager = ReadListPresenterImpl.getInstance(this);
        syncManager.addListener(syncListener);
        syncManager.loadReadList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenBrightness.applySavedBrightness(this);
        // When sync is disabled, both icons are hidden. Otherwise the icons follow the registry's
        // current syncing state, since a sync may have started or ended while the activity was
        // paused.
        if (!CommonUtils.isSyncEnabled(this)) {
            syncView.setVisibility(View.GONE);
            syncingView.setVisibility(View.GONE);
        } else {
            DataListenerRegistry registry = DataListenerRegistry.getInstance(this);
            applyFitsSystemWindows(registry.isSyncing());
        }
        requestSync();
    }

    @Override
    public void update(Observable observable, Object data) {
        TypefaceManager.applyTypeface(getApplicationContext(), titleView, emptyView);
        // data must be a SettingsEvent or null; anything else throws ClassCastException here.
        SettingsNotifier.SettingsEvent event = (SettingsNotifier.SettingsEvent) data;
        if (event != null){
            if (event.getType() == 1) {
                loggedIn = true;
                updateTitleText(true);
            } else {
                loggedIn = false;
                updateTitleText(false);
            }
        }
        // Detaching and reattaching the adapter forces every row to be generated again, so the new
        // typeface and conversion apply everywhere. The first visible row is then restored, and
        // position 0 needs no restore.
        int position = listView.getFirstVisiblePosition();
        listView.setAdapter(null);
        listView.setAdapter(adapter);
        if (position > 0) {
            listView.setSelection(position);
        }
    }

    private class SizeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.poem.action.broadcast_text_size_reset_by_configuration")) {
                PoemReadListActivity.this.finish();
            }
        }
    }

    private class LoadFavoritesTask extends AsyncTask<Void, Integer, List<PoemDao.PoemRecord>> {

        @Override
        protected List<PoemDao.PoemRecord> doInBackground(Void... params) {
            List<PoemDao.PoemRecord> list = new ArrayList<PoemDao.PoemRecord>();
            for (int i = 0; i < favorites.size(); i++) {
                FavoriteRecord record = (FavoriteRecord) favorites.get(i);
                if (record.poemId > 0) {
                    PoemDao.PoemRecord poem = PoemRepository.getInstance().getPoemById(record.poemId, 20519L);
                    // A record with an id of zero or less means the repository has no poem for
                    // this favorite. It is kept as a placeholder carrying the requested id, and
                    // the id is published so that the main thread can fetch it.
                    if (poem.id <= 0) {
                    poem.id = record.poemId;
                    poem.marked = true;
                    publishProgress(record.poemId);}
                    list.add(poem);
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<PoemDao.PoemRecord> poems) {
            // onPostExecute runs on the main thread, so the list is swapped where the adapter
            // reads it. The empty view gets the no-favorites text, converted if loggedIn is set.
            PoemReadListActivity.this.poemList = poems;
            String strTitle = PoemReadListActivity.this.getString(R.string.fav_null);
            if (loggedIn) {
                strTitle = PoemReadListActivity.this.converter.convert(strTitle);
            }
            PoemReadListActivity.this.emptyView.setText(strTitle);
            PoemReadListActivity.this.listView.setEmptyView(PoemReadListActivity.this.emptyView);
            PoemReadListActivity.this.adapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int poemId = values[0];
            if (poemId > 0) {
                getPoem(poemId);
            }
        }
    }
}
