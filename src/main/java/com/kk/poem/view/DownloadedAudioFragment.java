/*
 * Lists the poems whose recitation audio has been downloaded in a swipe-to-delete ListView, and
 * keeps that list in step with storage and settings. On view creation a background scan joins the
 * download table with the audio files in the cache, and its results are appended to the shared
 * poems list. A local broadcast for each finished download loads that one poem and puts it at the
 * front; both paths skip ids already listed. Settings events switch the text between simplified
 * and traditional characters and reapply the typeface. The adapter, empty view, open swipe row and
 * converter are package fields that the row listeners in sibling files read and change.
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
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.dao.PoemDao.PoemRecord;
import com.kk.poem.dao.PoemRepository;
import com.kk.poem.download.VoiceManager;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.provider.AudioDownloadDao;
import com.kk.poem.provider.AudioDownloadDao.AudioDownloadRecord;
import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.TypefaceManager;
import com.opensource.AndroidSwipeLayout.SwipeLayout;
import com.opensource.AndroidSwipeLayout.adapters.BaseSwipeAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DownloadedAudioFragment extends Fragment implements Observer {

    AudioAdapter adapter;
    /**
     * Backing list for the adapter: the scan appends to it, LoadPoemTask inserts at the front and
     * DeleteClickListener removes by position, all from the main thread.
     */
    LinkedList<PoemRecord> poems = new LinkedList<>();
    private ListView listView;
    /**
     * The row currently swiped open, set and swapped by SwipeStateListener and closed by
     * DeleteClickListener; it is null until a row opens.
     */
    SwipeLayout openSwipeLayout;
    TextView emptyView;
    private VoiceDownloadReceiver receiver;

    FontConverter converter;

    /**
     * True when row text and the empty message are shown in traditional characters through
     * converter; set in onCreateView and again on every settings event.
     */
    boolean traditionalChinese;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        converter = FontConverter.getInstance(getActivity().getApplicationContext());
        try {
            // The conversion table is loaded once per fragment; if reading it fails, the error is
            // only logged and the fragment carries on with converter as it is.
            converter.loadTable();
        } catch (IOException e) {
            // The top frame of a fresh Throwable is this method, so the log tag becomes this file
            // name and line.
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            ErrorLogger.log(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
        }
    }

    /**
     * Listens on the app-local broadcast bus for finished voice downloads; paired with
     * unregisterReceiver6 in onDestroyView, so each view lifetime holds one registration.
     */
    private void registerReceiver6() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.poem.action.broadcast_download_voice_finished");
        receiver = new VoiceDownloadReceiver();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_downloaded_audio,null);

        listView = (ListView) contentView.findViewById(R.id.download_lsw);
        adapter = new AudioAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PoemItemClickListener(this));
        emptyView = (TextView) contentView.findViewById(R.id.emptyView);
        // The ListView hides itself and shows emptyView whenever the adapter count is zero, so
        // setting that view's text is all the empty state needs.
        listView.setEmptyView(emptyView);

        // Balanced by unregister in onDestroyView; every settings event then arrives through
        // update.
        SettingsNotifier.getInstance().register(this);
        // The flag is set before the scan starts, so rows drawn from its results already use
        // traditional text.
        if (NetworkUtils2.isTraditionalChinese(getActivity().getApplicationContext())) {
            traditionalChinese = true;
            updateEmptyText(true);
            adapter.notifyDataSetInvalidated();  // 重新绘制
        }

        TypefaceManager.applyTypeface(getActivity().getApplicationContext(), emptyView);
        registerReceiver6();

        // Starts after the receiver is registered, so a download that finishes during the scan
        // still reaches LoadPoemTask; containsPoem filters any overlap.
        loadDownloadedPoems();

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver6();
        SettingsNotifier.getInstance().unregister(this);
    }

    private void unregisterReceiver6() {
        // receiver stays null only if onCreateView never registered it.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(receiver);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The cast assumes every notification from SettingsNotifier carries a SettingsEvent.
        SettingsNotifier.SettingsEvent event = (SettingsNotifier.SettingsEvent) data;
        onSettingChanged(event);
    }

    private void onSettingChanged(SettingsNotifier.SettingsEvent event) {
        TypefaceManager.applyTypeface(getActivity().getApplicationContext(), emptyView);

        // Type 1 selects traditional display; any other type falls back to simplified.
        if(event.getType() == 1) {
            traditionalChinese = true;
            updateEmptyText(true);
        } else {
            traditionalChinese = false;
            updateEmptyText(false);
        }

        // Detaching and reattaching the adapter drops the recycled rows, so each row is rebuilt
        // through generateView, where the typeface is applied, and refilled by fillValues with the
        // new flag. The first visible position is read beforehand and restored afterwards;
        // position 0 needs no call because a fresh adapter starts at the top.
        int lastPosition = listView.getFirstVisiblePosition();
        listView.setAdapter(null);
        listView.setAdapter(adapter);
        if (lastPosition > 0) {
            listView.setSelection(lastPosition);
        }
    }

    private void updateEmptyText(boolean useTraditional){
        String string = getString(R.string.audio_download_empty);
        if (useTraditional) {
            string = converter.toTraditional(string);
        }
        emptyView.setText(string);
    }

    /**
     * Linear scan by id that keeps poems free of duplicates whether scan results or single
     * downloads arrive first; an empty list gives false.
     */
    private boolean containsPoem(int poem_id){
        if (poems != null && !poems.isEmpty()) {
            for (PoemRecord poem : poems) {
                if (poem.id == poem_id) {
                    return true;
                }
            }
        }
        return false;
    }

    class AudioAdapter extends BaseSwipeAdapter {
        /**
         * Lets the row listeners, which live in separate classes, reach poems, openSwipeLayout,
         * emptyView and the other fragment fields.
         */
        final DownloadedAudioFragment fragment = DownloadedAudioFragment.this;

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_readlist_swipe, parent, false);
            TextView mingcheng = (TextView) v.findViewById(R.id.item_mingcheng);
            TextView zuozhe = (TextView) v.findViewById(R.id.item_zuozhe);
            TextView zhaiyao = (TextView) v.findViewById(R.id.item_zhaiyao);
            TextView delete = (TextView) v.findViewById(R.id.item_swipe_delete_text);

            TypefaceManager.applyTypeface(getActivity(), mingcheng, zuozhe, zhaiyao, delete);

            SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
            swipeLayout.addSwipeListener(new SwipeStateListener(this));
            swipeLayout.setOnClickListener(new EmptyItemClickListener(this));
            return v;
        }

        @Override
        public void fillValues(int position, View view) {
            TextView mingcheng = (TextView) view.findViewById(R.id.item_mingcheng);
            TextView zuozhe = (TextView) view.findViewById(R.id.item_zuozhe);
            TextView zhaiyao = (TextView) view.findViewById(R.id.item_zhaiyao);

            PoemRecord poem = getPoem(position);
            if (poem != null) {
                String title = poem.title;
                String dynasty = poem.dynasty;
                String author = poem.author;
                String content = poem.summary;

                // Conversion happens at bind time, so changing traditionalChinese and rebinding is
                // enough to switch the text.
                if (traditionalChinese) {
                    title = converter.toTraditional(title);
                    dynasty = converter.toTraditional(dynasty);
                    author = converter.toTraditional(author);
                    content = converter.toTraditional(content);
                }

                String zuozhe_format = getResources().getString(R.string.poems_item_zuozhe_formater);
                // The format resource receives dynasty first, then author.
                String abc= String.format(zuozhe_format, dynasty, author);
                mingcheng.setText(title);
                zuozhe.setText(abc);
                zhaiyao.setText(content);
            }

            // The delete listener is replaced on every bind so it carries the position this view
            // now shows; an older listener would remove a different poem.
            view.findViewById(R.id.item_swipe_delete_btn).setOnClickListener(new DeleteClickListener(this, position));
        }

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
            // The id is the position itself, so after a deletion every later row's id drops by
            // one.
            return position;
        }
    }


    private boolean isAttached(){
        // Background steps check this before calling getActivity(), which returns null once the
        // fragment is detached.
        return isAdded() && getActivity() != null;
    }
    /**
     * Runs asynchronously; results are appended in onPostExecute, skipping poems already listed.
     */
    private void loadDownloadedPoems() {
        new ScanDownloadsTask().execute();
    }

    /**
     * Clears every listed download: a single poem goes through removeDownload, several through one
     * removeDownloads call with an id list. Only after the table update succeeds are the audio
     * cache folder, the in-memory list and the adapter cleared.
     */
    private void deleteDownloads() {
        boolean deleteOk = false;
        if (poems.size() == 1) {
            PoemRecord record = poems.get(0);
            deleteOk = AudioDownloadDao.removeDownload(getActivity().getApplicationContext(), record.id);
        } else {
            String outer = buildIdClause();
            if (!TextUtils.isEmpty(outer)) {
                deleteOk = AudioDownloadDao.removeDownloads(getActivity().getApplicationContext(), outer);
            }
        }

        if (deleteOk) {
            CommonUtils.deleteRecursively(new File(AppState.cacheDir + "audio/"));
            poems.clear();
            emptyView.setText(R.string.audio_download_empty);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a parenthesised, comma-separated id list in list order: ids 3, 7 and 9 give (3,7,9),
     * a single id 5 gives (5), and an empty list gives null, which deleteDownloads treats as
     * nothing to remove.
     */
    private String buildIdClause() {
        String outer;
        if (poems.isEmpty()) {
            outer = null;
        } else {
            StringBuffer outerBuf = new StringBuffer().append("(");
            for (int i = 0; i < poems.size(); i++) {
                outerBuf.append(poems.get(i).id);
                // The closing parenthesis is appended only after the last id, in place of a comma.
                if (i != poems.size() -1) {
                    outerBuf.append(",");
                } else {
                    outerBuf.append(")");
                }
            }
            outer = outerBuf.toString();
        }
        return outer;
    }

    /**
     * Rebuilds the download list from two sources off the main thread and hands it to the UI
     * thread; a null result means the fragment was detached before or during the pass over the
     * table.
     */
    private class ScanDownloadsTask extends AsyncTask<Void, Void, List<PoemRecord>> {
        @Override
        protected List<PoemRecord> doInBackground(Void... params) {
            // Attachment is checked again before each use of getActivity(), since the fragment can
            // detach while this thread runs.
            if (!isAttached()) {
                return null;
            }

            List<AudioDownloadRecord> downloadRecords = AudioDownloadDao.getAudioDownloads(getActivity().getApplicationContext());
            ArrayList<PoemRecord> scanedPoems = new ArrayList<>();
            for (AudioDownloadRecord record : downloadRecords) {
                if (!isAttached()) {
                    return null;
                }
                PoemRecord poem =  PoemRepository.getInstance().getPoemById(record.poemId, 20519L);

                if (!isAttached()) {
                    return null;
                }

                // Only poems with a positive id count. A table entry whose audio file is gone is
                // deleted from the table instead of being listed, so stale rows drop out.
                if (poem.id > 0) {
                    if (VoiceManager.hasVoiceFile(poem.id)) {
                        scanedPoems.add(poem);
                    } else {
                        AudioDownloadDao.removeDownload(getActivity().getApplicationContext(), poem.id);
                    }
                }
            }

            // Second pass: audio files in the cache folder that have no table entry are recorded
            // now with the current time, so they still appear in the list.
            File cacheDir = new File(AppState.cacheDir + "audio/");
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                File[] files = cacheDir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file != null) {
                            String name = file.getName();
                            if (!TextUtils.isEmpty(name)) {
                                // voice files are named by poem id plus 10000
                                int poemId;
                                try {
                                    // Example: a file named 10025 gives poem id 25; 10000 or 9500
                                    // give 0 or -500 and are skipped, and a non-numeric name
                                    // throws, is logged and is skipped.
                                    poemId = Integer.parseInt(name) - 10000;
                                    if (poemId <= 0) {
                                        continue;
                                    }
                                } catch (NumberFormatException e) {
                                    StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
                                    ErrorLogger.log(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
                                    continue;
                                }
                                AudioDownloadRecord nameRecord = new AudioDownloadRecord();
                                nameRecord.poemId = poemId;
                                nameRecord.downloadTime = System.currentTimeMillis();
                                if (isAttached()) {
                                    PoemRecord nowPoem =  PoemRepository.getInstance().getPoemById(nameRecord.poemId, 20519L);

                                    if (nowPoem.id > 0) {
                                        // Skips poems already found in the first pass; contains
                                        // compares through PoemRecord's equals.
                                        if (!scanedPoems.contains(nowPoem)) {
                                            // The poem is listed only if its table row was added,
                                            // so the list matches what the table now holds.
                                            if (AudioDownloadDao.addDownload(getActivity().getApplicationContext(), nameRecord.poemId, nameRecord.downloadTime)) {
                                                scanedPoems.add(nowPoem);
                                            }
                                        }
                                    }
                                } else {
                                    // If the fragment detaches partway through the folder,
                                    // whatever was gathered so far is returned instead of null.
                                    return scanedPoems;
                                }
                            }
                        }
                    }
                }
            }

            return scanedPoems;
        }

        @Override
        protected void onPostExecute(List<PoemRecord> poemRecords) {
            super.onPostExecute(poemRecords);
            if (poems == null) {
                return;
            }

            if (poemRecords != null && poemRecords.size() > 0) {
                for (PoemRecord record : poemRecords) {
                    // Results go after anything already listed, skipping ids that LoadPoemTask
                    // added while the scan was running.
                    if (!containsPoem(record.id)) {
                        poems.add(record);
                    }
                }
            }
            // The empty message is set only when no poem remains after merging.
            if (poems.isEmpty()) {
                emptyView.setText(R.string.audio_download_empty);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads one poem by id after a download finishes. Ids of 0 or below, and lookups whose record
     * has no positive id, give null and change nothing.
     */
    private class LoadPoemTask extends AsyncTask<Integer, Void, PoemRecord> {
        @Override
        protected PoemRecord doInBackground(Integer... params) {
            int poemId = params[0];
            if (poemId > 0) {
                PoemRecord poem =  PoemRepository.getInstance().getPoemById(poemId, 20519L);
                if (poem.id > 0) {
                    return poem;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(PoemRecord poem) {
            super.onPostExecute(poem);
            if (poem == null || poem.id <= 0) {
                return;
            }

            if (poems == null) {
                return;
            }

            if (!containsPoem(poem.id)) {
                // A new download goes to the front, above the scanned list, and only if its id is
                // not already shown.
                poems.addFirst(poem);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private class VoiceDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.poem.action.broadcast_download_voice_finished")) {
                // Missing extras default to false and 0, so a broadcast without them is ignored.
                boolean success = intent.getBooleanExtra("param_download_voice_result", false);
                if (success) {
                    // 只负责添加记录
                    int downloadId = intent.getIntExtra("param_download_voice_poem_id", 0);
                    if (downloadId > 0) {
                        new LoadPoemTask().execute(downloadId);
                    }
                }
            }
        }
    }
}
