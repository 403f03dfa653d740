/*
 * Shows a list of ChaodaiItem names loaded through DataLoader and highlights the one named by the
 * stored ClassifiedCondition. When isTraditional is set, each name is passed through FontConverter
 * before it is shown. The setup runs in a fixed order: onCreate loads the converter table,
 * onCreateView builds listView and adapter and registers with SettingsNotifier, and onViewCreated
 * reads the condition before requesting data. That order lets onResult call refreshSelection with
 * everything in place. Clicks go to ChaodaiItemClickListener, and update re-binds the list when a
 * settings event arrives.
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
import com.kk.poem.dao.ChaodaiEntry;
import com.kk.poem.dao.ChaodaiEntry.ChaodaiItem;
import com.kk.poem.util.ClassifiedConditionStore;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.SettingsNotifier.SettingsEvent;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChaodaiFragment extends Fragment implements BaseTaskExecutor.ResultListener, Observer {

    private static final String TAG = "PoemClassifiedChaodai";

    /**
     * Package-private so ChaodaiItemClickListener can mark the clicked row. It is null until
     * onCreateView runs, which is why refreshSelection and resetSelection check it.
     */
    ChaodaiAdapter adapter;

    private ListView listView;

    private ClassifiedCondition condition;

    /**
     * Set only by onResult. It stays null until the load delivers, and the adapter reports zero
     * rows until then.
     */
    private List<ChaodaiEntry.ChaodaiItem> items;

    private FontConverter textConverter;

    /**
     * When true, getView converts each name with textConverter.unmapString. It is first set in
     * onCreateView and later overwritten by update.
     */
    private boolean isTraditional;

    /**
     * Reads the outer items list directly, so a new list from onResult appears only after a notify
     * call or after the adapter is re-attached.
     */
    class ChaodaiAdapter extends BaseAdapter {

        /**
         * Row index drawn in the highlight color; -1 matches no position, so every row is gray.
         */
        private int selectedPosition = -1;

        private ChaodaiAdapter() {}

        final void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        /**
         * No null check is needed here: getCount returns 0 while items is null, so the list never
         * asks for a position then.
         */
        public ChaodaiEntry.ChaodaiItem getEntry(int position) {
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
            // Rows are recycled. A new row is inflated and gets a ViewHolder and the typeface
            // once; a reused row keeps both through its tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_classified_chaodai, parent,
                        false);

                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.item_text);
                convertView.setTag(holder);

                TypefaceManager.applyTypeface(getActivity(), holder.titleView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ChaodaiItem entry = getEntry(position);

            String text = entry.name;
            if (isTraditional) {
                text = textConverter.unmapString(text);
            }
            holder.titleView.setText(text);

            // Both branches set a color because a recycled row may still carry the highlight from
            // the position it showed before.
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
     * Compares condition.mChaodai with item names in list order and takes the first match. For
     * example, if the third item's name equals it, index 2 is scrolled to and highlighted. With no
     * match, or with items still null, selectedPosition keeps its earlier value.
     */
    private void refreshSelection() {
        if (adapter != null) {
            // 筛选条件change,更新选中：
            if (condition == null || TextUtils.isEmpty(condition.mChaodai)) {
                adapter.setSelectedPosition(-1);
            } else {
                String chaodai = condition.mChaodai;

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
            // Runs in every branch so the row colors follow the new selectedPosition.
            adapter.notifyDataSetChanged();
        }
    }

    private void registerDataListener() {
        // Task code 7 must equal the case handled in onResult, and the result comes back to this
        // fragment as the listener.
        DataLoader.getInstance().loadChaodai(7, 0xffffL, this);
    }

    /**
     * Clears the highlight and scrolls to the top. The null checks let callers invoke it before
     * onCreateView has run.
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
        // A null result is ignored, so any list already shown stays. Task codes other than 7 fall
        // through the switch unhandled.
        if (object != null) {
            switch (taskCode) {
                case 7:
                    this.items = (List<ChaodaiItem>) object;
                    refreshSelection();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textConverter = FontConverter.getInstance(getActivity().getApplicationContext());
        // A failed table load is only logged, and the fragment still comes up. The location string
        // comes from the current stack frame, giving this file's name and the line where the
        // Throwable is created.
        try {
            textConverter.loadTable();
        } catch (IOException e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            String where = element.getFileName() + ":" + element.getLineNumber();
            ErrorLogger.log(where, e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poem_classified_chaodai, null);
        // set up view
        listView = (ListView) view.findViewById(R.id.list_content);

        listView.setOnItemClickListener(new ChaodaiItemClickListener(this));

        adapter = new ChaodaiAdapter();
        listView.setAdapter(adapter);
        // Registered here and removed in onDestroyView, so update runs only while listView exists.
        SettingsNotifier.getInstance().addObserver(this);
        // The initial isTraditional comes from the traditional-script setting (NetworkUtils2). Later
        // settings events overwrite it in update.
        if (NetworkUtils2.isConnected(getActivity())) {
            isTraditional = true;
        } else {
            isTraditional = false;
        }
        //更新繁体
        adapter.notifyDataSetInvalidated();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the addObserver in onCreateView. Without it, the notifier would keep calling
        // update on a fragment whose view is gone.
        SettingsNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded before registerDataListener so the condition is already set, even if onResult is
        // delivered at once.
        condition = ClassifiedConditionStore.loadClassifiedCondition(getActivity());
        registerDataListener();
    }

    @Override
    public void update(Observable observable, Object data) {
        // 更新繁体
        SettingsEvent event = (SettingsEvent) data;
        // A null event leaves isTraditional unchanged, but the list is still re-bound. Event type
        // 1 turns conversion on, and any other type turns it off.
        if (event != null) {
            if (event.getType() == 1) {
                isTraditional = true;
            } else {
                isTraditional = false;
            }
        }
        // Detaching and re-attaching the adapter clears the recycled rows, so getView rebuilds
        // every visible name with the new isTraditional. The first visible position is saved first
        // and restored afterwards: 12 gives setSelection(12), while 0 needs no call.
        int position = listView.getFirstVisiblePosition();
        listView.setAdapter(null);
        listView.setAdapter(adapter);
        if (position > 0) {
            listView.setSelection(position);
        }
    }
}
