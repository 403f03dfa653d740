/*
 * Shows category items in a ListView and highlights the one whose text matches the mFenlei value
 * saved in ClassifiedConditionStore. onCreate loads the FontConverter table. onCreateView builds
 * the list and adapter and registers with SettingsNotifier, and onViewCreated reads the saved
 * condition and asks DataLoader for the categories. The result arrives in onResult, which stores
 * the items and calls restoreSelection. The adapter reads the fragment's items, networkAvailable
 * and fontConverter fields directly, so changes show only after a notify or a re-attach; update
 * re-attaches it on settings events and onDestroyView unregisters the observer.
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
import com.kk.poem.dao.CategoryTable.CategoryItem;
import com.kk.poem.util.ClassifiedConditionStore;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ClassifiedChaodaiFragment extends Fragment
        implements BaseTaskExecutor.ResultListener, Observer {

    private static final String TAG = "PoemClassifiedChaodai";

    /**
     * Package-visible so ClassifiedChaodaiItemClickListener can set the highlighted row when a row
     * is tapped.
     */
    ChaodaiAdapter adapter;
    private ListView listView;
    /**
     * Null until onResult receives a non-null result; the adapter reports zero rows meanwhile.
     */
    private List<CategoryItem> items;
    private ClassifiedCondition condition;
    private FontConverter fontConverter;
    /**
     * When true, row text is passed through fontConverter.unmapString before display; set in
     * onCreateView from NetworkUtils2.isTraditionalChinese and afterwards by update.
     */
    private boolean networkAvailable;

    /**
     * Finds the first item whose text equals the saved mFenlei, then scrolls to and highlights it;
     * for example items a, b, c with mFenlei b give position 1. With no match the previous
     * highlight is kept, and with no saved value the highlight is cleared.
     */
    private void restoreSelection() {
        if (adapter != null) {
            if (condition != null && !TextUtils.isEmpty(condition.mFenlei)) {
                String fenlei = condition.mFenlei;
                if (items != null) {
                    int pos = -1;
                    int count = items.size();
                    for (int i = 0; i < count; i++) {
                        if (fenlei.equals(items.get(i).text)) {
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
            // Redraws the rows so the new selectedIndex colour takes effect.
            adapter.notifyDataSetChanged();
        }
    }

    private void loadCategories() {
        // The fragment itself is the listener, so the category list arrives in onResult.
        DataLoader.getInstance().loadCategories(9, 65535L, this);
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
        // A null result is ignored, leaving any items already shown in place.
        if (result != null) {
            switch (type) {
            case 9:
                // Replaces the list the adapter reads from; restoreSelection then notifies the
                // adapter so the new rows appear.
                items = (List<CategoryItem>) result;
                restoreSelection();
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
        View view = inflater.inflate(R.layout.fragment_poem_classified_chaodai, null);
        listView = (ListView) view.findViewById(R.id.list_content);
        listView.setOnItemClickListener(new ClassifiedChaodaiItemClickListener(this));

        adapter = new ChaodaiAdapter();
        listView.setAdapter(adapter);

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
        // Read before loadCategories so restoreSelection can match against the saved value when
        // the result arrives.
        condition = ClassifiedConditionStore.loadClassifiedCondition(getActivity());
        loadCategories();
    }

    class ChaodaiAdapter extends BaseAdapter {
        /**
         * -1 means no row is highlighted, since no position equals it.
         */
        private int selectedIndex = -1;

        private ChaodaiAdapter() {}

        final void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        public CategoryItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            // Reporting zero until the categories load keeps ListView from asking getView for rows
            // of a null list.
            return items == null ? 0 : items.size();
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
            CategoryItem item = getItemAt(position);
            String text = item.text;
            // Checked on each bind, so a change to networkAvailable affects only rows that are
            // rebuilt.
            if (networkAvailable) {
                text = fontConverter.unmapString(item.text);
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

    private class ViewHolder {
        TextView textView;
    }

}
