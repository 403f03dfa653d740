/*
 * Uploads the picture file at path on its own thread with a POST carrying two headers, reporting
 * progress through the presenter's uploadCallback.
 */
package com.kk.poem.presenter;

import com.kk.poem.util.HttpPostUtil;

import java.util.LinkedHashMap;

class ShareUploadThread extends Thread {

    final SharePresenter share;
    final String path;

    ShareUploadThread(SharePresenter share, String path) {
        this.share = share;
        this.path = path;
    }

    @Override
    public void run() {
        HttpPostUtil postUtil = new HttpPostUtil();
        postUtil.setListener(share.uploadCallback);
        // LinkedHashMap keeps the headers in the order they are put.
        LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "image/pjpeg");
        headers.put("Key-Content-Name", "img");
        postUtil.post("http://bbs.example/api/share/upload.do", headers, path);
    }
}
