/*
 * Lists authors in pinyin order with a letter index, but only after checking whether the
 * poem_zuozhe resource is available. The check runs once per fragment instance, from whichever of
 * onViewCreated or setUserVisibleHint first finds the fragment both visible and holding a view,
 * guarded by pendingLoad. Depending on the download state it queries PoemLoader or offers a
 * download through ConfirmDialog and DownloadZuozheClickListener. onResult sorts the authors,
 * builds the initial-to-position map used by LetterListView and LetterTouchListener2, and restores
 * the saved mZuozhe highlight, while update re-attaches the adapter on settings events.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.ClassifiedCondition;
import com.kk.poem.data.BaseTaskExecutor;
import com.kk.poem.data.PoemLoader;
import com.kk.poem.author.AuthorQuery.Author;
import com.kk.poem.download.PoemResourceManager;
import com.kk.poem.util.ClassifiedConditionStore;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.ConfirmDialog;
import com.kk.poem.view.LetterListView;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ClassifiedZuozheFragment extends Fragment
        implements BaseTaskExecutor.ResultListener, Observer {
    /**
     * Package-visible for ClassifiedZuozheItemClickListener; listView and letterTipView are
     * likewise read by LetterTouchListener2 and HideLetterTipRunnable.
     */
    ZuozheAdapter adapter;
    ListView listView;
    /**
     * Sorted in place by onResult, so row positions match the positions stored in the letter index
     * map.
     */
    private List<Author> zuozheItems;
    TextView letterTipView;
    private LetterListView letterListView;
    private ClassifiedCondition condition;
    private FontConverter fontConverter;
    private boolean networkAvailable;
    /**
     * Starts true and is cleared just before the first checkZuozheDownload call; nothing here sets
     * it back, so the check happens at most once per instance.
     */
    private boolean pendingLoad = true;

    /**
     * 网络中未下载
     */
    private static final int STATE_NOT_DOWNLOADED = 1;

    /**
     * 下载中
     */
    private static final int STATE_DOWNLOADING = 2;

    /**
     * 本地已下载
     */
    private static final int STATE_DOWNLOADED = 3;

    private static final int STATE_DELETING = 4;

    private static final int STATE_WAITING = 5;

    /**
     * 本地有更新
     */
    private static final int STATE_UPGRADE = 6;

    /**
     * 未知状态
     */
    private static final int STATE_UNKNOWN = 0;

    /**
     * 获取下载状态
     */
    private int getDownloadState(String type) {
        // The checks are ordered: a running download wins over waiting, which wins over a local
        // file, and the local-file case splits on isSelected; only when none apply is isDownloaded
        // asked. For example a type that is both waiting and has a local file yields
        // STATE_WAITING.
        int state = STATE_UNKNOWN;
        if (PoemResourceManager.isDownloadRunning(type)) {
            state = STATE_DOWNLOADING;
        } else if (PoemResourceManager.isWaiting(type)) {
            state = STATE_WAITING;
        } else if (PoemResourceManager.hasLocalFile(type)) {
            if (PoemResourceManager.isSelected(type)) {
                state = STATE_UPGRADE;
            } else {
                state = STATE_DELETING;
            }
        } else {
            state = PoemResourceManager.isDownloaded(getActivity(), type) ? STATE_DOWNLOADED : STATE_NOT_DOWNLOADED;
        }
        return state;
    }

    /**
     * Loads the list for STATE_UPGRADE and STATE_DELETING, asks to download for
     * STATE_NOT_DOWNLOADED, and shows the downloading toast for every other state.
     */
    private void checkZuozheDownload() {
        int state = getDownloadState("poem_zuozhe");
        if(state == STATE_UPGRADE) {
            loadZuozheList();
        } else if (state == STATE_DELETING) {
            loadZuozheList();
        } else if(state == STATE_NOT_DOWNLOADED){
            // The OK listener starts the download and dismisses this dialog; nothing on this path
            // loads the list.
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setMessageRes(R.string.wifi_download_zuozhe_package);
            dialog.setOnOkClickListener(new DownloadZuozheClickListener(this, dialog));
            dialog.show();
        } else {
            Toast.makeText(getActivity(), R.string.setting_download_downloading_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scrolls to and highlights the first author whose name equals the saved mZuozhe; no match
     * keeps the old highlight, and no saved value clears it.
     */
    private void updateSelection() {
        if (adapter != null) {
            if (condition != null && !TextUtils.isEmpty(condition.mZuozhe)) {
                String name = condition.mZuozhe;
                if (zuozheItems != null) {
                    int pos = -1;
                    int count = zuozheItems.size();
                    for (int i = 0; i < count; i++) {
                        if (name.equals(zuozheItems.get(i).name)) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos != -1) {
                        listView.setSelection(pos);
                        adapter.setSelectedIndex(pos);
                    }
                }
            } else {
                adapter.setSelectedIndex(-1);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void loadZuozheList() {
        // The fragment is the listener, so the authors arrive in onResult.
        PoemLoader.getInstance().queryByTime(
                8,
                6L,
                this);
    }

    /**
     * Clears the highlight and scrolls to the top; the null checks let it be called before
     * onCreateView has run.
     */
    public void resetSelection() {
        if (adapter != null) {
            adapter.setSelectedIndex(-1);
            adapter.notifyDataSetChanged();
        }

        if (listView != null) {
            listView.setSelection(0);
        }
    }

    @Override
    public void onResult(int type, Object result) {
        // A null result is ignored, leaving the current list and letter index as they are.
        if (result != null) {
            switch (type) {
            case 8:
                zuozheItems = (List<Author>) result;
                // Sorting must come before building the map, because the map records positions in
                // the sorted list.
                Collections.sort(zuozheItems, new ZuozheComparator());

                // First list position of each pinyin initial
                final Map<String, Integer> indexMap = new HashMap<String, Integer>();
                // Only the first author for each pinyin value is recorded, giving the top row of
                // each group; for example pinyin b, d, d, l at positions 0 to 3 give b to 0, d to
                // 1 and l to 3.
                for (int i = 0; i < zuozheItems.size(); i++) {
                    Author author = zuozheItems.get(i);
                    if (!indexMap.containsKey(author.pinyin)) {
                        indexMap.put(author.pinyin, i);
                    }
                }
                // The map keys become the letters shown in LetterListView.
                letterListView.setListData(indexMap.keySet().toArray(
                        new String[0]));
                // Each result installs a new listener, so letter touches always use the map built
                // for the current list.
                letterListView.setOnTouchingLetterChangedListener(new LetterTouchListener2(this, indexMap));
                updateSelection();
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fontConverter = FontConverter.getInstance(getActivity().getApplicationContext());
        try {
            fontConverter.loadTable();
        } catch (IOException e) {
            // The top frame of a fresh Throwable is this method, so the log entry is tagged with
            // onCreate's own source location; a failed table load does not stop the fragment.
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            String file = stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber();
            ErrorLogger.log(file, e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the category layout, which also holds the letter tip and letter index views.
        View view = inflater.inflate(R.layout.fragment_poem_classified_chaodai, null);
        listView = (ListView) view.findViewById(R.id.list_content);
        listView.setOnItemClickListener(new ClassifiedZuozheItemClickListener(this));

        adapter = new ZuozheAdapter();
        listView.setAdapter(adapter);
        letterTipView = (TextView) view.findViewById(R.id.letter_tips);
        letterListView = (LetterListView) view.findViewById(R.id.letterView);
        // The letter index is made visible here for the author list.
        letterListView.setVisibility(View.VISIBLE);

        // Paired with the unregister in onDestroyView, so update is only called while a view
        // exists.
        SettingsNotifier.getInstance().register(this);

        if (NetworkUtils2.isTraditionalChinese(getActivity())) {
            this.networkAvailable = true;
        } else {
            this.networkAvailable = false;
        }
        adapter.notifyDataSetInvalidated();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        SettingsNotifier.getInstance().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before the load so updateSelection can match the saved author when the result
        // arrives.
        condition = ClassifiedConditionStore.loadClassifiedCondition(getActivity());
        // Covers the case where the fragment is already visible when its view is created.
        if (getUserVisibleHint() && pendingLoad) {
            pendingLoad = false;
            checkZuozheDownload();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can fire before the view exists, in which case onViewCreated runs the load instead.
        if (isVisibleToUser && pendingLoad && getView() != null) {
            // Cleared before the check so a later visibility change or view recreation does not
            // start it again.
            pendingLoad = false;
            checkZuozheDownload();
        }
    }

    class ZuozheAdapter extends BaseAdapter {
        /**
         * -1 means no row is highlighted, since no position equals it.
         */
        private int selectedIndex = -1;

        private ZuozheAdapter() {}

        final void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        public Author getItemAt(int position) {
            return zuozheItems.get(position);
        }

        @Override
        public int getCount() {
            // Reporting zero until authors load keeps ListView from asking getView for rows of a
            // null list.
            return zuozheItems == null ? 0 : zuozheItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById and the
            // typeface setup run only when a row is first inflated.
            ViewHolder holder = null;
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_classified_chaodai, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.item_text);
                view.setTag(holder);
                TypefaceManager.applyTypeface(getActivity(), holder.textView);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Author item = getItemAt(position);
            String text = item.name;
            // Checked on each bind, so a change to networkAvailable affects only rows that are
            // rebuilt.
            if(networkAvailable) {
                text = fontConverter.unmapString(item.name);
            }
            holder.textView.setText(text);

            // Each bind sets the colour both ways, because a recycled row may still carry the
            // highlight colour of its earlier position.
            if (position == selectedIndex) {
                holder.textView.setTextColor(getResources().getColor(R.color.yellow_cead53));
            } else {
                holder.textView.setTextColor(getResources().getColor(R.color.text_gray_3d3d3d));
            }

            return view;
        }

    }

    private class ViewHolder {
        TextView textView;
    }

    @Override
    public void update(Observable observable, Object data) {
        // A null event leaves networkAvailable unchanged but still rebuilds the rows; type 1 sets
        // the flag and any other type clears it.
        SettingsNotifier.SettingsEvent event = (SettingsNotifier.SettingsEvent) data;
        if (event != null) {
            if (event.getType() == 1) {
                this.networkAvailable = true;
            } else {
                this.networkAvailable = false;
            }
        }
        // Reattach the adapter so the visible rows are rebuilt, keeping the scroll position
        int position = listView.getFirstVisiblePosition();
        listView.setAdapter(null);
        listView.setAdapter(adapter);
        if (position > 0) {
            listView.setSelection(position);
        }
    }

    /**
     * Orders by pinyin with String.compareTo and falls back to name only when pinyin is equal; for
     * example pinyin b sorts before d whatever the names.
     */
    class ZuozheComparator implements Comparator<Author> {
        @Override
        public int compare(Author lhs, Author rhs) {
            if (!lhs.pinyin.equals(rhs.pinyin)) {
                return lhs.pinyin.compareTo(rhs.pinyin);
            } else {
                return lhs.name.compareTo(rhs.name);
            }
        }
    }

}
