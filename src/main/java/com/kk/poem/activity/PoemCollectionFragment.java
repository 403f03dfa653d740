/*
 * Shows a paged list of poems filtered by a Condition and keeps it in step with filter broadcasts
 * and settings changes. A condition comes from saved storage once the view exists, or later from a
 * local broadcast. applyCondition resets paging and asks DataLoader for rows, and the loader calls
 * back onResult, which replaces the list for page 1 or appends to it and moves the page on.
 * Reaching the end of the list calls loadNextPage through PoemRefreshListener, and requestedPages
 * keeps a page from being asked for twice. On the first result after a new condition, a handler
 * message scrolls to the last-read poem. Settings updates switch useTraditional, which routes
 * shown text through the FontConverter, and then rebuild the rows.
 */
package com.kk.poem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.Condition;
import com.kk.poem.data.BaseTaskExecutor;
import com.kk.poem.data.DataLoader;
import com.kk.poem.dao.PoemDao.PoemRecord;
import com.kk.poem.data2.ReadHistory;
import com.kk.poem.util.ConditionStore;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.MultiListView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PoemCollectionFragment extends Fragment implements
        BaseTaskExecutor.ResultListener, Observer {
    private static final String TAG = "PoemCollectionFragment";

    /**
     * Sent to CollectionHandler when a result arrives before the scroll position has been restored
     * for the current condition.
     */
    private static final int MSG_LOAD_POEMS = 101;

    private MultiListView listView;
    private PoemAdapter adapter;
    private TextView emptyView;
    private CollectionHandler handler;
    private ConditionReceiver conditionReceiver;
    /**
     * Current filter, also read by PoemItemClickListener, which saves it to ReadHistory on a
     * click.
     */
    Condition condition;
    /**
     * Rows loaded so far, read by the adapter and by PoemItemClickListener; onResult replaces it
     * for page 1 and appends to it for later pages.
     */
    List<PoemRecord> poems = new ArrayList<PoemRecord>();
    /**
     * False until restoreScrollPosition has run for the current condition; ConditionReceiver
     * resets it so the next first result scrolls again instead of only notifying the adapter.
     */
    private boolean adapterShown;
    private Context context;
    TextView tipsText;
    private FontConverter converter;
    /**
     * When true, titles, author lines, summaries, the querying text and the tip label pass through
     * converter.unmapString before display.
     */
    private boolean useTraditional;
    private final int PAGE_SIZE = 40;
    /**
     * Used as a set of page numbers already requested or loaded: only indexOfKey is checked and
     * the value is always 1. Cleared whenever a new condition is applied.
     */
    private SparseIntArray requestedPages = new SparseIntArray();

    public PoemCollectionFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        handler = new CollectionHandler(this);
        converter = FontConverter.getInstance(getActivity()
                .getApplicationContext());
        // A failed table load is only logged, and the fragment carries on.
        try {
            converter.loadTable();
        } catch (IOException e) {
            // The top frame of a new Throwable gives this method's file name and line, used as the
            // log tag.
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            ErrorLogger.log(e1.getFileName() + ":" + e1.getLineNumber(),
                    e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poem_collection,
                container, false);
        listView = (MultiListView) view.findViewById(R.id.poem_collect_list);
        listView.setOnRefreshListener(new PoemRefreshListener(this));
        adapter = new PoemAdapter();
        listView.setAdapter(adapter);
        listView.setHeaderAble(false);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new PoemItemClickListener(this));
        tipsText = (TextView) view.findViewById(R.id.poem_collect_tips_text);

        // Both registrations are undone in onDestroyView, so they last as long as the view.
        registerConditionReceiver();
        SettingsNotifier.getInstance().addObserver(this);

        // With traditional script set, the list starts in it and shows the "querying" text at once.
        if (NetworkUtils2.isWifi(getActivity().getApplicationContext())) {
            useTraditional = true;
            showQuerying(true);
        }
        adapter.notifyDataSetInvalidated();

        TypefaceManager.applyTypeface(getActivity(), emptyView, tipsText);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterConditionReceiver();
        SettingsNotifier.getInstance().removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        showCondition(condition);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits until the view exists because applyCondition uses the adapter and
        // showCondition the tips text, both created in onCreateView.
        loadSavedCondition();
    }

    /**
     * Turns a 1-based page into an "offset, count" limit: page 1 gives "0, 40", page 3 gives "80,
     * 40"; page 0 or below would give a negative offset and is clamped to "0, 40".
     */
    private String buildLimit(int page) {
        page--;
        int offset = PAGE_SIZE * page;
        if (offset < 0) offset = 0;
        return offset + ", " + PAGE_SIZE;
    }

    private void registerConditionReceiver() {
        IntentFilter filter = new IntentFilter();
        // Must match the action checked in ConditionReceiver.onReceive.
        filter.addAction("com.kk.poem.action.broadcast_condition_param");
        conditionReceiver = new ConditionReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(
                conditionReceiver, filter);
    }

    /**
     * Next page to load, 1-based; onResult advances it, and buildLimit and the requestedPages key
     * both use it.
     */
    private int page = 1;
    /**
     * Shows the new filter, resets paging and requests the first chunk; poems is only replaced
     * when the result arrives, except in the read-history branch.
     */
    private void applyCondition(Condition condition) {
        showCondition(condition);
        this.condition = condition;
        page = 1;
        requestedPages.clear();
        String limit;
        // When the condition is the one saved with the read history, every page up to the
        // history's poem count is fetched in one request, so the last-read poem is in the list for
        // restoreScrollPosition. Example: 95 poems gives page 2, then 3 for the remainder, and a
        // limit of "0, 120".
        if (ReadHistory.getInstance(getActivity()).matchesCondition(
                this.condition)) {
            // 对于最近阅读记录，可以一次性加载最近的N首诗词
            int count = ReadHistory.getInstance(getActivity()).getPoemCount();
            if (count <= PAGE_SIZE) {
                page = 1;
            } else {
                // Cleared here because page ends above 1, so onResult will append the result to
                // poems rather than replace it.
                poems = new ArrayList<PoemRecord>();
                adapter.notifyDataSetChanged();
                page = count / PAGE_SIZE;
                if (count % PAGE_SIZE != 0) {
                    page++;
                }
            }
            limit = "0, " + (page * PAGE_SIZE);
        } else {
            limit = buildLimit(page);
        }
        // Type 5 is the request code that onResult switches on.
        requestPoems(this.condition, 5, limit);
    }

    /**
     * Passes the condition's fields and the limit to DataLoader, which reports back to this
     * fragment's onResult with the same type.
     */
    private void requestPoems(Condition cond, int type, String limit) {
        DataLoader.getInstance().loadFilteredPoems(type, cond.mChaodai,
                cond.mZuozhe,
                cond.mFenlei,
                cond.mCongshu,
                cond.mKeben,
                limit, 20519L, cond.mAll, this);
    }

    private void unregisterConditionReceiver() {
        if (conditionReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                    conditionReceiver);
        }
    }

    /**
     * Appends a non-empty part, putting '/' before it whenever the builder already holds text.
     */
    private void appendPart(StringBuilder job, String part) {
        if (!TextUtils.isEmpty(part)) {
            if (!TextUtils.isEmpty(job)) job.append('/');
            job.append(part);
        }
    }

    /**
     * Builds the tip as the label followed by each non-empty filter field, shows it, and schedules
     * HideTipsRunnable to hide it after 5 seconds. Only the label goes through unmapString; the
     * fields are shown as stored.
     */
    private void showCondition(Condition cond) {
        if (tipsText == null || cond == null) return;
        StringBuilder job = new StringBuilder();
        String str = getString(R.string.last_shaixuan);
        job.append(useTraditional ? converter.unmapString(str) : str);
        appendPart(job, cond.mChaodai);
        appendPart(job, cond.mZuozhe);
        appendPart(job, cond.mFenlei);
        appendPart(job, cond.mCongshu);
        appendPart(job, cond.mKeben);
        if ("all_poems".equals(cond.mAll)) {
            appendPart(job, getString(R.string.radiao_all));
        }

        // 去掉标题后面紧跟的第一个分隔符
        int i = job.indexOf("/");
        // Example: label "L" with fields "A" and "B" builds "L/A/B", which becomes "LA/B".
        if (i > 0 && i < job.length() - 1) job.replace(i, i + 1, "");

        if (TextUtils.isEmpty(job)) return;
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText(job);
        tipsText.postDelayed(new HideTipsRunnable(this), 5000L);
    }

    /**
     * Sets the empty view's text to the querying message, converted when asked; used at view
     * creation and on every settings event.
     */
    private void showQuerying(boolean useTraditional) {
        String str = getString(R.string.info_querying);
        emptyView.setText(useTraditional ? converter.unmapString(str) : str);
    }

    /**
     * Falls back to an "all poems" condition when nothing is stored or loading throws.
     */
    private void loadSavedCondition() {
        Condition cond = null;
        try {
            cond = ConditionStore.load(context);
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            ErrorLogger.log(e1.getFileName() + ":" + e1.getLineNumber(),
                    e.toString());
        }
        // Null covers both a missing stored condition and a load that threw; "all_poems" is the
        // mAll value showCondition checks to add the all-poems label.
        if (cond == null) {
            cond = new Condition();
            cond.mAll = "all_poems";
        }

        applyCondition(cond);
    }

    /**
     * 分页加载诗词
     */
    final void loadNextPage() {
        // A page already requested is skipped, so repeated load-more callbacks while a request is
        // in flight send nothing. The page is marked before the request goes out, and onResult
        // marks it again before it may advance page.
        if (requestedPages.indexOfKey(page) >= 0) return;
        requestedPages.put(page, 1);
        String limit = buildLimit(page);
        requestPoems(condition, 5, limit);
    }

    /**
     * Reads poems directly, so any replacement of or append to that list must be followed by a
     * notify call.
     */
    private class PoemAdapter extends BaseAdapter {

        public PoemRecord getPoem(int position) {
            return poems.get(position);
        }

        @Override
        public int getCount() {
            return poems == null ? 0 : poems.size();
        }

        @Override
        public Object getItem(int position) {
            return getPoem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated and its typeface set once, and a reused row
            // carries its ViewHolder in its tag.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.poem_collect_item, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.item_mingcheng);
                holder.authorView = (TextView) convertView
                        .findViewById(R.id.item_zuozhe);
                holder.summaryView = (TextView) convertView
                        .findViewById(R.id.item_zhaiyao);
                convertView.setTag(holder);
                TypefaceManager.applyTypeface(getActivity(), holder.titleView,
                        holder.authorView, holder.summaryView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PoemRecord poem = getPoem(position);
            String title = poem.title;
            title = useTraditional ? converter.unmapString(poem.title) : title;
            holder.titleView.setText(title);

            // Only a voice of 1 shows the audio icon; any other value clears it, so recycled
            // rows never keep a stale icon.
            if (poem.voice == 1) {
                Drawable drawableAudioExist = getResources().getDrawable(
                        R.drawable.poem_play_exist_icon);
                drawableAudioExist.setBounds(
                        0,
                        0,
                        drawableAudioExist.getMinimumWidth(),
                        drawableAudioExist.getMinimumHeight());
                holder.titleView.setCompoundDrawables(null, null,
                        drawableAudioExist, null);
                holder.titleView.setCompoundDrawablePadding(10);
            } else {
                holder.titleView.setCompoundDrawables(null, null, null, null);
            }

            // Dynasty and author are put into the resource pattern before conversion, so the
            // pattern text is converted too.
            String authorStr = String.format(
                    getResources().getString(R.string.poems_item_zuozhe_formater),
                    poem.dynasty, poem.author);
            authorStr = useTraditional ? converter.unmapString(authorStr)
                    : authorStr;
            holder.authorView.setText(authorStr);

            String summary = poem.summary;
            summary = useTraditional ? converter.unmapString(poem.summary) : summary;
            holder.summaryView.setText(summary);
            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView authorView;
            TextView summaryView;
        }
    }

    @Override
    public void onResult(int type, Object value) {
        switch (type) {
            case 5:
                // On a null value only the empty text and the loading footer change; poems is left
                // as it was.
                if (value == null) {
                    emptyView.setText(R.string.poems_no_result);
                    listView.finishLoading();
                } else {
                    // Marks the page just loaded. Once the list holds at least 40 rows, page is
                    // incremented, so 40 rows on page 1 make the next load-more ask for "40, 40".
                    requestedPages.put(page, 1);
                    if (page == 1) {
                        poems = (List<PoemRecord>) value;
                        // An empty first page stops here, showing the no-result text and skipping
                        // both the page advance and the scroll restore.
                        if (poems.size() == 0) {
                            emptyView.setText(R.string.poems_no_result);
                            emptyView.setVisibility(View.VISIBLE);
                            listView.finishLoading();
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    } else {
                        List<PoemRecord> more = (List<PoemRecord>) value;
                        poems.addAll(more);
                    }
                    if (poems.size() >= PAGE_SIZE) page++;
                    listView.finishLoading();
                    // After the scroll restore has run, results only refresh the adapter; before
                    // it, the handler message makes restoreScrollPosition run after this callback
                    // returns.
                    if (adapterShown) {
                        adapter.notifyDataSetChanged();
                    } else {
                        handler.sendEmptyMessage(MSG_LOAD_POEMS);
                    }
                }
                break;
        }
    }

    /**
     * Receives new filters sent by local broadcast; clearing adapterShown makes the first result
     * of the new condition restore the reading position again.
     */
    private class ConditionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.kk.poem.action.broadcast_condition_param")) {
                Condition cond = intent
                        .getParcelableExtra("condition");
                adapterShown = false;
                applyCondition(cond);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void update(Observable observable, Object data) {
        TypefaceManager.applyTypeface(getActivity(), emptyView, tipsText);
        SettingsNotifier.SettingsEvent event = (SettingsNotifier.SettingsEvent) data;
        if (event != null) {
            if (event.getType() == 1) {
                useTraditional = true;
                showQuerying(true);
            } else {
                useTraditional = false;
                showQuerying(false);
            }
        }
        // Detaching and reattaching the adapter makes the list rebuild every row with the new
        // typeface and script; the first visible row is then restored.
        int first = listView.getFirstVisiblePosition();
        listView.setAdapter(null);
        listView.setAdapter(adapter);
        if (first > 0) {
            listView.setSelection(first);
        }
    }

    /**
     * Static, with a weak reference, so a pending message does not keep the fragment alive; once
     * the fragment is collected, the message does nothing.
     */
    private static class CollectionHandler extends Handler {
        private WeakReference<PoemCollectionFragment> activityRef;

        public CollectionHandler(PoemCollectionFragment activity) {
            this.activityRef = new WeakReference<PoemCollectionFragment>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PoemCollectionFragment activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_LOAD_POEMS:
                        // 根据上次阅读记录还原阅读位置
                        activity.restoreScrollPosition();
                        break;
                }
            }
        }
    }

    /**
     * Runs once per condition: it looks up the last-read poem id in poems, refreshes the adapter
     * and scrolls to that poem, or to the top when it is not found, then sets adapterShown.
     */
    private void restoreScrollPosition() {
        if (!adapterShown) {
            int rid = ReadHistory.getInstance(getActivity()).getPoemId();
            int index = 0;
            int count = poems.size();
            if (rid > 0) {
                // Searches from the end and stops at the first match, so the last occurrence of
                // the id wins; index stays 0 when the id is 0 or below or is not matched.
                for (int i = count - 1; i > 0; i--) {
                    PoemRecord r = poems.get(i);
                    if (r.id == rid) {
                        index = i;
                        break;
                    }
                }
            }
            if (adapter != null) adapter.notifyDataSetChanged();
            if (index > 0) {
                int header = listView.getHeaderViewsCount();
                // The target adds the header rows and then steps back one, so the row before the
                // last-read poem is the one selected.
                listView.setSelection(header + index - 1);
            } else {
                listView.setSelection(0);
            }

            adapterShown = true;
        }
    }
}
