/*
 * Builds the upload form on a background thread and posts the record's audio file through the
 * dialog's uploader.
 */
package com.kk.poem.view;

import android.text.TextUtils;

import com.kk.poem.R;

import java.util.LinkedHashMap;

class UploadThread extends Thread {

    final RecordUploadDialog host;

    UploadThread(RecordUploadDialog host) {
        this.host = host;
    }

    @Override
    public void run() {
        // LinkedHashMap keeps the entries in insertion order. The description falls back to the
        // default share text when both parts are empty. The last two entries are fixed values sent
        // with every upload.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("poemId", String.valueOf(host.record.poemId));
        String desc = host.descHead + host.descTail;
        if (TextUtils.isEmpty(desc)) {
            desc = host.context.getString(R.string.record_share_mine_desc_text);
        }
        params.put("content", desc);
        params.put("Key-Content-Name", "audio");
        params.put("Content-Type", "audio/mp3");
        host.uploader.post("http://upload.example/api/article/addPoemAudio.do", params, host.record.localFile);
    }
}
