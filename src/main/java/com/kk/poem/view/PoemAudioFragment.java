/*
 * Lists poems grouped by series, leaving out any poem whose voice is already downloaded, meaning a
 * download record exists and the voice file is present. onCreateView builds the list, registers
 * for settings events and for a local download-finished broadcast, then starts LoadItemsTask. That
 * task reads records and series on a background thread and appends one header and its poems at a
 * time to listItems on the UI thread. Successful downloads remove their poem from the list.
 * Settings events switch secureMode, in which shown strings pass through the FontConverter, and
 * rebuild the rows. onDestroyView undoes both registrations.
 */
package com.kk.poem.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.dao.CongshuRepository;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.dao.PoemRepository;
import com.kk.poem.download.VoiceManager;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.provider.AudioDownloadDao;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PoemAudioFragment extends Fragment implements Observer {
    private ListView listView;
    private ItemAdapter adapter;

    /**
     * Shared with ItemClickListener and read directly by ItemAdapter, so every change must be
     * followed by a notify on the UI thread.
     */
    ArrayList<ListItem> listItems = new ArrayList<ListItem>();
    private List<AudioDownloadDao.AudioDownloadRecord> downloadedVoices = new ArrayList<AudioDownloadDao.AudioDownloadRecord>();

    private TextView emptyView;
    private FontConverter cipher;
    private VoiceDownloadReceiver voiceReceiver;

    private boolean secureMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cipher = FontConverter.getInstance(getActivity().getApplicationContext());
        // A failure to load the table is only logged, and the fragment carries on with the
        // converter as it is.
        try {
            cipher.loadTable();
        } catch (IOException e) {
            // The key is the file name and line of the new Throwable, which is this method's own
            // location rather than the IOException's.
            StackTraceElement elem = new Throwable().getStackTrace()[0];
            String key = elem.getFileName() + ":" + elem.getLineNumber();
            ErrorLogger.log(key, e.toString());
        }
    }

    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View paramView = paramLayoutInflater.inflate(R.layout.fragment_poem_audio, null);
        this.listView = ((ListView) paramView.findViewById(R.id.poem_audio_lsw));
        this.adapter = new ItemAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new ItemClickListener(this));
        this.emptyView = ((TextView) paramView.findViewById(R.id.emptyView));
        this.listView.setEmptyView(this.emptyView);

        // Makes update() receive SettingsEvent objects; paired with the unregister call in
        // onDestroyView.
        SettingsNotifier.getInstance().register(this);
        // Sets the initial secure mode from isTraditionalChinese; later settings events can switch
        // it either way.
        if (NetworkUtils2.isTraditionalChinese(this.getActivity().getApplicationContext())) {
            secureMode = true;
            setEmptyHint(secureMode);
            adapter.notifyDataSetInvalidated();
        }
        TypefaceManager.applyTypeface(getActivity().getApplicationContext(), emptyView);
        registerVoiceReceiver();
        // listItems is a field that outlives the view, so clearing it stops a recreated view from
        // showing each row twice.
        listItems.clear();
        loadItems();
        return paramView;
    }

    private void setEmptyHint(boolean isSecure) {
        String hintText = getString(R.string.audio_download_empty);
        if (isSecure) {
            hintText = cipher.unmapString(hintText);
        }
        emptyView.setText(hintText);
    }

    /**
     * Used by the background task to stop once the fragment is detached, when getActivity would
     * return null.
     */
    private boolean isAttached() {
        return isAdded() && getActivity() != null;
    }

    /**
     * Both start at -1; ItemClickListener puts them at the head and tail of the id set it builds.
     */
    int playingPoemId = -1;
    int detailPoemId = -1;

    // true when the poem is in the download records and its voice file is present
    private boolean containsDownloadedVoice(int poemId) {
        // Returns false for null or empty records.
        if (downloadedVoices == null || downloadedVoices.isEmpty()) {
            return false;
        }
        // A matching record whose file is missing does not count, and the loop keeps scanning, so
        // a later record for the same poem can still match.
        for (AudioDownloadDao.AudioDownloadRecord rec : downloadedVoices) {
            if (rec.poemId == poemId) {
                if (VoiceManager.hasVoiceFile(poemId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Holders are stored in the row view's tag, so findViewById and font setup run only when a row
     * is inflated.
     */
    private class GroupViewHolder {
        TextView topicText;
    }

    private class PoemViewHolder {
        TextView titleView;
        TextView authorView;
        TextView summaryView;
    }

    /**
     * Group rows set type TYPE_GROUP and topicTitle only. Poem rows set type TYPE_POEM and also
     * carry the series name in topicTitle, plus the poem.
     */
    static class ListItem {
        public static final int TYPE_GROUP = 1;
        public static final int TYPE_POEM = 2;
        public int type;
        public String topicTitle;
        public PoemDao.PoemRecord poem;

        private ListItem() {
        }
    }

    private class ItemAdapter extends BaseAdapter {
        /**
         * ListView needs view types numbered from 0, so ListItem types 1 and 2 are mapped to 0 and
         * 1, and getViewTypeCount returns 2 to match.
         */
        private final int VIEW_TYPE_GROUP = 0;
        private final int VIEW_TYPE_POEM = 1;

        public ListItem getListItem(int position) {
            return listItems.get(position);
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getListItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever rows are removed.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            ListItem it = listItems.get(position);
            return it.type == ListItem.TYPE_GROUP ? VIEW_TYPE_GROUP : VIEW_TYPE_POEM;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder = null;
            PoemViewHolder poemViewHolder = null;

            final int type = getItemViewType(position);
            // ListView only hands back a recycled view of the same view type, so casting the tag
            // to the matching holder holds.
            if (convertView == null) {
                switch (type) {
                    case VIEW_TYPE_GROUP:
                        groupViewHolder = new GroupViewHolder();
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.item_group_topic, parent, false);
                        groupViewHolder.topicText = (TextView) convertView.findViewById(R.id.item_group_topic_text);
                        convertView.setTag(groupViewHolder);
                        TypefaceManager.applyTypeface(PoemAudioFragment.this.getActivity(), groupViewHolder.topicText);
                        break;
                    case VIEW_TYPE_POEM:
                        poemViewHolder = new PoemViewHolder();
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.poem_collect_item, parent, false);
                        poemViewHolder.titleView = (TextView) convertView.findViewById(R.id.item_mingcheng);
                        poemViewHolder.authorView = (TextView) convertView.findViewById(R.id.item_zuozhe);
                        poemViewHolder.summaryView = (TextView) convertView.findViewById(R.id.item_zhaiyao);
                        TypefaceManager.applyTypeface(PoemAudioFragment.this.getActivity()
                                .getApplicationContext(), poemViewHolder.titleView,
                                poemViewHolder.authorView, poemViewHolder.summaryView);
                        convertView.setTag(poemViewHolder);
                        break;
                    default:
                        Logger3.logError();
                        break;
                }
            } else {
                switch (type) {
                    case VIEW_TYPE_GROUP:
                        groupViewHolder = (GroupViewHolder) convertView.getTag();
                        break;
                    case VIEW_TYPE_POEM:
                        poemViewHolder = (PoemViewHolder) convertView.getTag();
                        break;
                    default:
                        Logger3.logError();
                        break;
                }
            }

            final ListItem it = getListItem(position);
            // In secure mode each shown string goes through unmapString; for poem rows this
            // happens only when the string is non-empty.
            switch (type) {
                case VIEW_TYPE_GROUP:
                    String text = it.topicTitle;
                    if (PoemAudioFragment.this.secureMode) {
                        text = cipher.unmapString(text);
                    }
                    groupViewHolder.topicText.setText(text);
                    break;
                case VIEW_TYPE_POEM:
                    String title = it.poem.title;
                    if (PoemAudioFragment.this.secureMode && !TextUtils.isEmpty(title)) {
                        title = cipher.unmapString(title);
                    }
                    poemViewHolder.titleView.setText(title);

                    // The dynasty and author are first formatted into one line with the resource
                    // pattern, and the whole line is then unmapped.
                    String dyn = String.format(PoemAudioFragment.this.getResources().getString(R.string.poems_item_zuozhe_formater), it.poem.dynasty, it.poem.author);
                    if (PoemAudioFragment.this.secureMode && !TextUtils.isEmpty(dyn)) {
                        dyn = cipher.unmapString(dyn);
                    }
                    poemViewHolder.authorView.setText(dyn);

                    String summary = it.poem.summary;
                    if (PoemAudioFragment.this.secureMode && !TextUtils.isEmpty(summary)) {
                        summary = cipher.unmapString(summary);
                    }
                    poemViewHolder.summaryView.setText(summary);
                    break;
                default:
                    Logger3.logError();
                    break;
            }
            return convertView;
        }
    }

    /**
     * Removes only the first row with that id. The break is also needed because size was cached
     * before the loop, and removal shifts later indices.
     */
    private void removeItemByPoemId(int id) {
        for (int i = 0, size = listItems.size(); i < size; i++) {
            ListItem it = listItems.get(i);
            if (it.poem != null && it.poem.id == id) {
                listItems.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private class VoiceDownloadReceiver extends BroadcastReceiver {
        public void onReceive(Context paramContext, Intent intent) {
            String action = intent.getAction();
            // Only finished downloads count. A missing result extra reads as false, and a missing
            // id reads as 0, which the id > 0 check skips.
            if (action.equals("com.kk.poem.action.broadcast_download_voice_finished")) {
                boolean success = intent.getBooleanExtra("param_download_voice_result", false);
                if (success) {
                    int id = intent.getIntExtra("param_download_voice_poem_id", 0);
                    if (id > 0) {
                        removeItemByPoemId(id);
                    }
                }
            }
        }
    }

    private void registerVoiceReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.poem.action.broadcast_download_voice_finished");
        voiceReceiver = new VoiceDownloadReceiver();
        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(voiceReceiver, intentFilter);
    }

    private void unregisterVoiceReceiver() {
        // The null check covers the case where registerVoiceReceiver never ran.
        if (voiceReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(voiceReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both registrations from onCreateView are undone here, so a fragment without a view gets
        // no more broadcasts or settings callbacks.
        unregisterVoiceReceiver();
        SettingsNotifier.getInstance().unregister(this);
    }

    private void applyDownloadStatus(SettingsNotifier.SettingsEvent event) {
        TypefaceManager.applyTypeface(getActivity().getApplicationContext(), emptyView);
        // Mode 1 turns secure mode on, and any other mode turns it off.
        if (event.getMode() == 1) {
            secureMode = true;
            setEmptyHint(secureMode);
        } else {
            secureMode = false;
            setEmptyHint(secureMode);
        }
        // Setting the adapter to null and back makes ListView discard its recycled rows and
        // rebuild each one through getView with the new mode. The first visible position is then
        // restored; for example, 12 scrolls back to row 12. Position 0 needs no call, since a
        // reset list starts at the top.
        int pos = listView.getFirstVisiblePosition();
        listView.setAdapter(null);
        listView.setAdapter(adapter);
        if (pos > 0) {
            listView.setSelection(pos);
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Assumes the notifier always passes a SettingsEvent; any other argument type would throw
        // ClassCastException.
        applyDownloadStatus((SettingsNotifier.SettingsEvent) o);
    }

    /**
     * The three framework callbacks each delegate to a named method. Work runs on a background
     * thread, and progress and completion run on the UI thread.
     */
    private class LoadItemsTask extends AsyncTask<Void, List<ListItem>, Void> {
        protected Void loadInBackground(Void... voids) {
            // Attachment is rechecked around every repository call, so the loop stops soon after
            // the fragment is detached.
            if (!isAttached()) return null;
            // The records are refreshed before the loop, so every containsDownloadedVoice call
            // below uses the current list.
            downloadedVoices = AudioDownloadDao.getAudioDownloads(getActivity().getApplicationContext());
            List<CongshuRepository.CongshuEntry> collects = PoemRepository.getInstance().getCongshu(65535L);
            if (!isAttached()) return null;
            for (CongshuRepository.CongshuEntry congshuEntry : collects) {
                if (!isAttached()) return null;
                List<PoemDao.PoemRecord> subItems = PoemRepository.getInstance().getPoemsBySeries(congshuEntry.name, 1, 20519L);
                if (!isAttached()) return null;
                // A series with no poems adds nothing, not even a header.
                if (subItems.size() > 0) {
                    // The header goes first and is followed by the poems that still lack a
                    // downloaded voice. The whole series is published as one list, so the header
                    // and its rows appear together.
                    ArrayList<ListItem> bunch = new ArrayList<ListItem>();
                    ListItem groupItem = new ListItem();
                    groupItem.type = ListItem.TYPE_GROUP;
                    groupItem.topicTitle = congshuEntry.name;
                    bunch.add(groupItem);
                    for (PoemDao.PoemRecord rec : subItems) {
                        if (!containsDownloadedVoice(rec.id)) {
                            ListItem item = new ListItem();
                            item.type = ListItem.TYPE_POEM;
                            item.topicTitle = congshuEntry.name;
                            item.poem = rec;
                            bunch.add(item);
                        }
                    }
                    if (bunch.size() > 0) {
                        publishProgress(bunch);
                    }
                }
            }
            return null;
        }

        /**
         * Sends one final notify after all series are published.
         */
        protected void onLoaded(Void param) {
            super.onPostExecute(param);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        protected void applyProgress(List<ListItem>... progress) {
            List<ListItem> rows = progress[0];
            // Only lists that start with a group header are appended, in the order they were
            // published.
            if (rows != null && !rows.isEmpty()) {
                ListItem first = rows.get(0);
                if (first.type == ListItem.TYPE_GROUP && listItems != null) {
                    listItems.addAll(rows);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                super.onProgressUpdate(progress);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoaded(result);
        }

        @Override
        protected void onProgressUpdate(List<ListItem>... progress) {
            applyProgress(progress);
        }
    }

    private void loadItems() {
        // Each call makes a new task, because an AsyncTask instance can execute only once.
        new LoadItemsTask().execute();
    }
}
