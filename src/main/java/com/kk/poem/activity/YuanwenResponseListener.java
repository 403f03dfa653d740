/*
 * Fills the original-text view from a server reply. It copies the fields into the fragment's
 * cached record so later font changes can redraw them, sets title, author line and content with
 * optional traditional conversion, and notifies the host. A reply without status 200 or without
 * original text falls back to the full-package download offer.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.widget.TextView;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.dao.PoemDao.PoemRecord;
import com.kk.poem.net.netbean.PoemYuanwenRet;

class YuanwenResponseListener implements Response.Listener<PoemYuanwenRet> {

    final PoemDetailFragment fragment;
    final TextView textView;

    YuanwenResponseListener(PoemDetailFragment fg, TextView tv){
        fragment = fg;
        textView = tv;
    }

    @Override
    public void onResponse(PoemYuanwenRet response) {
        boolean hasData = false;
        // All three checks must pass; an empty original string counts as no data.
        if (response.getStatus() == 200 && response.getData() != null
                && !TextUtils.isEmpty(response.getData().getYuanwen())) {
            PoemYuanwenRet.Yuanwen yuanwen = response.getData();
            String originalText = yuanwen.getYuanwen();

            // The record is created when the poem never loaded locally, so the download receiver
            // and the font handler then see the fetched data.
            if (fragment.yuanwen == null) {
                fragment.yuanwen = new PoemRecord();
            }
            fragment.yuanwen.id = fragment.poemId;
            fragment.yuanwen.originalText = originalText;
            fragment.yuanwen.author = yuanwen.getZuozhe();
            fragment.yuanwen.dynasty = yuanwen.getChaodai();
            fragment.yuanwen.title = yuanwen.getMingcheng();
            // Stored unconverted, so setTitle and font changes can convert it again.
            fragment.title = fragment.yuanwen.title;

            String title = fragment.yuanwen.title;

            if (fragment.traditional) {
                title = fragment.chineseConverter.unmapString(title);
            }
            fragment.titleView.setText(title);

            // Same dynasty-plus-author formatting as showPoem, so both paths show an identical
            // line.
            String authorName = String.format(fragment.getString(R.string.format_chaodai),
                    fragment.yuanwen.dynasty)
                    + String.format(fragment.getString(R.string.format_zuozhe), fragment.yuanwen.author);

            if (fragment.traditional) {
                authorName = fragment.chineseConverter.unmapString(authorName);
            }
            fragment.authorView.setText(authorName);

            String text = originalText + "\n\n\n\n\n";
            if (fragment.traditional) {
                text = fragment.chineseConverter.unmapString(text);
            }
            textView.setText(text);
            // The host receives the bare author name here, while showPoem passes the
            // dynasty-plus-author line.
            if (fragment.detailListener != null) {
                fragment.detailListener.onPoemInfoUpdated(fragment.yuanwen.title,
                        fragment.yuanwen.author, fragment.yuanwen.originalText);
            }

            hasData = true;
        }

        if (!hasData) {
            fragment.showWifiDownloadDialog();
        }
    }

}
