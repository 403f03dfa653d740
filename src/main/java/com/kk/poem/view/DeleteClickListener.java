/*
 * Handles a tap on a row's delete button in the downloaded-audio list, acting on the poem at the
 * position captured when the row was last bound. The download table row is removed first. Only if
 * that succeeds does it close the open swipe row, delete the voice file, drop the poem from the
 * fragment's list and refresh the adapter.
 */
package com.kk.poem.view;

import android.text.TextUtils;
import android.view.View;

import com.kk.poem.R;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.download.VoiceManager;
import com.kk.poem.provider.AudioDownloadDao;
import com.opensource.AndroidSwipeLayout.SwipeLayout;

import java.io.File;

class DeleteClickListener implements View.OnClickListener {
    final int position;
    final DownloadedAudioFragment.AudioAdapter adapter;

    DeleteClickListener(DownloadedAudioFragment.AudioAdapter audioAdapter, int position) {
        super();
        this.adapter = audioAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PoemDao.PoemRecord record = adapter.getPoem(position);
        if (record != null) {
            // If the table removal fails, the file, the list and the UI are left as they were, so
            // nothing disappears from view while its record remains.
            boolean removeSuccess = AudioDownloadDao.removeDownload(adapter.fragment.getActivity().getApplicationContext(), record.id);
            if (removeSuccess) {
                if (adapter.fragment.openSwipeLayout.getOpenStatus() == SwipeLayout.OpenStatus.Open) {
                    adapter.fragment.openSwipeLayout.close();
                }

                String poemFilePath = VoiceManager.getVoicePath(record.id);
                if (!TextUtils.isEmpty(poemFilePath)) {
                    File file = new File(poemFilePath);
                    // Only a regular file at that path is deleted; a missing path or a directory
                    // is left alone, and the result of delete is not checked.
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }

                // Removing by position shifts every later poem up by one; notifyDataSetChanged
                // rebinds the rows, so their delete listeners get the new positions.
                adapter.fragment.poems.remove(position);
                // When the last poem goes, the empty message is refreshed, converted to
                // traditional characters when that mode is on.
                if (adapter.fragment.poems.isEmpty()) {
                    String string = adapter.fragment.getString(R.string.audio_download_empty);
                    if (adapter.fragment.traditionalChinese) {
                        string = adapter.fragment.converter.toTraditional(string);
                    }
                    adapter.fragment.emptyView.setText(string);
                }
                adapter.fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
