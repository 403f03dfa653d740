/*
 * Lists HistoryItem names with the same lifecycle as the other classified lists. onCreate loads
 * FontConverter, onCreateView builds the list and shows letterView, and onViewCreated loads the
 * ClassifiedCondition and then requests data under code 11. On top of the name list, onResult
 * builds the side index, whose touches reach listView through LetterTouchListener. Highlighting
 * matches condition.mKeben against item names; the index uses item content instead. Settings
 * events re-bind the rows for the traditional-script toggle.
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

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.ClassifiedCondition;
import com.kk.poem.data.BaseTaskExecutor;
import com.kk.poem.data.DataLoader;
import com.kk.poem.dao.HistoryRepository.HistoryItem;
import com.kk.poem.util.ClassifiedConditionStore;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.SettingsNotifier.SettingsEvent;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.LetterListView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Keben list with a side index (letterView). onResult expects the list from loadHistory under task
 * code 11, reformats each item's content into a vertical label, and maps each label to its first
 * list position.
 */
public class KebenFragment extends Fragment implements BaseTaskExecutor.ResultListener, Observer {

    private static final String TAG = "PoemClassifiedKebenFrament";

    /**
     * Package-private for KebenItemClickListener; it is null before onCreateView.
     */
    KebenAdapter adapter;

    /**
     * Package-private so LetterTouchListener can scroll it.
     */
    ListView listView;

    private ClassifiedCondition condition;

    /**
     * Set by onResult, whose loop also rewrites each element's content.
     */
    private List<HistoryItem> items;

    private FontConverter textConverter;

    /**
     * When true, getView converts names with textConverter.unmapString; set in onCreateView and
     * update.
     */
    private boolean isTraditional;

    /**
     * Side index inside the fragment's layout. It is made visible in onCreateView and filled with
     * labels in onResult.
     */
    private LetterListView letterView;

    class KebenAdapter extends BaseAdapter {

        /**
         * Index of the highlighted row; -1 means none.
         */
        private int selectedPosition = -1;

        private KebenAdapter() {}

        final void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        /**
         * Reached only when getCount is nonzero, so items is non-null here.
         */
        public HistoryItem getEntry(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and given its typeface once; recycled rows get their holder back
            // from the tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.item_classified_chaodai, parent, false);

                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.item_text);
                convertView.setTag(holder);

                TypefaceManager.applyTypeface(getActivity(), holder.titleView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HistoryItem entry = getEntry(position);

            String text = entry.name;
            if (isTraditional) {
                text = textConverter.unmapString(text);
            }
            holder.titleView.setText(text);

            // Both colors are set explicitly because recycled rows may still show an old
            // highlight.
            if (position == selectedPosition) {
                ((TextView) holder.titleView).setTextColor(getResources().getColor(
                        R.color.yellow_cead53));
            } else {
                ((TextView) holder.titleView).setTextColor(getResources().getColor(
                        R.color.text_gray_3d3d3d));
            }

            return convertView;
        }

    }

    private class ViewHolder {
        TextView titleView;
    }

    /**
     * Finds the first item whose name equals condition.mKeben, then scrolls to it and highlights
     * it. If no name matches, selectedPosition is left unchanged.
     */
    private void refreshSelection() {
        if (adapter != null) {
            // 筛选条件change,更新选中：
            if (condition == null || TextUtils.isEmpty(condition.mKeben)) {
                adapter.setSelectedPosition(-1);
            } else {
                String chaodai = condition.mKeben;

                if (items != null) {
                    int count = items.size();
                    for (int i = 0; i < count; i++) {
                        if (chaodai.equals(items.get(i).name)) {
                            listView.setSelection(i);
                            adapter.setSelectedPosition(i);
                            break;
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void registerDataListener() {
        // Code 11 is the case that onResult handles.
        DataLoader.getInstance().loadHistory(11, 0xffffL, this);
    }

    /**
     * Clears the highlight and scrolls to the top; both steps are skipped before the view exists.
     */
    public void resetSelection() {
        if (adapter != null) {
            adapter.setSelectedPosition(-1);
            adapter.notifyDataSetChanged();
        }
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    @Override
    public void onResult(int taskCode, Object object) {
        // Null results and codes other than 11 are ignored, and the existing list and index stay.
        if (object != null) {
            switch (taskCode) {
                case 11:
                    this.items = (List<HistoryItem>) object;

                    // index labels are drawn vertically, one character per line
                    Map alphaIndexer = new HashMap<String, Integer>();
                    // Rewrites each item.content in place with a newline between neighbouring
                    // characters. For example, a two-character content becomes the first
                    // character, a newline, then the second. Single-character and empty contents
                    // stay unchanged.
                    for (int i = 0; i < items.size(); i++) {
                        HistoryItem item = items.get(i);
                        StringBuilder str = new StringBuilder();
                        for (int j = 0; j < item.content.length(); j++) {
                            str.append(item.content.charAt(j));
                            if (j < item.content.length() - 1)
                                str.append("\n");
                        }
                        item.content = str.toString();
                        // Keeps only the first index for each label. If items 2 and 5 produce the
                        // same label, touching it scrolls to 2.
                        if (!alphaIndexer.containsKey(item.content)) {
                            alphaIndexer.put(item.content, i);
                        }

                    }
                    // The map's keys become the index labels, one per distinct content.
                    String[] sections = (String[]) alphaIndexer.keySet()
                            .toArray(new String[0]);

                    letterView.setListData(sections);
                    letterView.setVisibility(View.VISIBLE);
                    // Each result installs a new listener bound to this result's map.
                    letterView
                            .setOnTouchingLetterChangedListener(new LetterTouchListener(this, alphaIndexer));

                    // Highlighting still matches on name, not on the reformatted content.
                    refreshSelection();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textConverter = FontConverter.getInstance(getActivity().getApplicationContext());
        try {
            // A table load failure is logged with a file:line location taken from the current
            // stack frame, and creation continues.
            textConverter.loadTable();
        } catch (IOException e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            String where = element.getFileName() + ":" + element.getLineNumber();
            ErrorLogger.log(where, e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poem_classified_chaodai, null);
        // set up view
        listView = (ListView) view.findViewById(R.id.list_content);

        listView.setOnItemClickListener(new KebenItemClickListener(this));

        adapter = new KebenAdapter();
        listView.setAdapter(adapter);

        letterView = (LetterListView) view.findViewById(R.id.letterView);
        letterView.setVisibility(View.VISIBLE);

        // Removed again in onDestroyView, so update only runs while the view exists.
        SettingsNotifier.getInstance().addObserver(this);
        if (NetworkUtils2.isConnected(getActivity())) {
            isTraditional = true;
        } else {
            isTraditional = false;
        }
        adapter.notifyDataSetInvalidated();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SettingsNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before requesting data so that onResult can use it for the highlight.
        condition = ClassifiedConditionStore.loadClassifiedCondition(getActivity());
        registerDataListener();
    }

    @Override
    public void update(Observable observable, Object data) {
        // 更新繁体
        SettingsEvent event = (SettingsEvent) data;
        // Event type 1 turns conversion on and other types turn it off; a null event only triggers
        // the re-bind.
        if (event != null) {
            if (event.getType() == 1) {
                isTraditional = true;
            } else {
                isTraditional = false;
            }
        }
        // Resetting the adapter forces every row to rebind with the current isTraditional. A
        // nonzero first visible position is then restored, for example 8 gives setSelection(8).
        int position = listView.getFirstVisiblePosition();
        listView.setAdapter(null);
        listView.setAdapter(adapter);
        if (position > 0) {
            listView.setSelection(position);
        }
    }
}
