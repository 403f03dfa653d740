/*
 * Shares a recorded poem to the channel picked in ShareDialog, using one landing-page URL built
 * from the poem id and article id captured at construction. For most channels the title is the
 * local record's title when there is one, else the app name, and the text is the record share
 * description. The fragment's resultHandler does the sharing, and a click event is logged
 * afterwards.
 */
package com.kk.poem.view;

import android.text.TextUtils;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.util.ShareManager;

class ShareActionListener implements ShareDialog.ShareChannelListener {
    final PoemRecordListFragment owner;
    final int poemId;
    final String articleId;

    ShareActionListener(PoemRecordListFragment owner, int poemId, String articleId) {
        this.owner = owner;
        this.poemId = poemId;
        this.articleId = articleId;
    }

    @Override
    public void onChannelSelected(ShareManager.SharePlatform platform) {
        // Both ids go into the query string, with poemId first and articleId second.
        String url = "http://sz.poemsite.example/s/huodong/app/gushi/index.html"
                + "?poemId=" + poemId
                + "&articleId=" + articleId;

        // The WEIXIN_CIRCLE, WEIXIN and QZONE branches differ only in the platform passed on; QQ
        // also differs in using share_image_qq.
        if (platform == ShareManager.SharePlatform.WEIXIN_CIRCLE) {
            String title = owner.getString(R.string.app_name);
            String desc = owner.getString(R.string.record_share_mine_desc_text);
            String urlShare = url;
            PoemDao.PoemRecord record = owner.localRecordLoader.findRecord(poemId);
            // If no record is found or its title is empty, the app name stays as the title.
            if (record != null && !TextUtils.isEmpty(record.title)) {
                title = record.title;
            }

            owner.resultHandler.shareWithResource(platform, title, desc, R.drawable.share_image, urlShare);
        } else if (platform == ShareManager.SharePlatform.WEIXIN) {
            String title = owner.getString(R.string.app_name);
            String content = owner.getString(R.string.record_share_mine_desc_text);
            String urlShare = url;
            PoemDao.PoemRecord record = owner.localRecordLoader.findRecord(poemId);
            if (record != null && !TextUtils.isEmpty(record.title)) {
                title = record.title;
            }

            owner.resultHandler.shareWithResource(platform, title, content, R.drawable.share_image, urlShare);
        } else if (platform == ShareManager.SharePlatform.SINA) {
            // SINA gets an empty title and an empty link argument; the page URL is appended to the
            // text instead, so the link travels in the post body.
            String title = "";
            String content = owner.getString(R.string.record_share_mine_desc_text);

            String targetUrl = url;
            content += targetUrl;
            title = "";
            owner.resultHandler.shareWithResource(platform, title, content, R.drawable.share_image, "");
        } else if (platform == ShareManager.SharePlatform.QZONE) {
            String title = owner.getString(R.string.app_name);
            String content = owner.getString(R.string.record_share_mine_desc_text);
            String urlShare = url;
            PoemDao.PoemRecord record = owner.localRecordLoader.findRecord(poemId);
            if (record != null && !TextUtils.isEmpty(record.title)) {
                title = record.title;
            }

            owner.resultHandler.shareWithResource(platform, title, content, R.drawable.share_image, urlShare);
        } else if (platform == ShareManager.SharePlatform.QQ) {
            String title = owner.getString(R.string.app_name);
            String content = owner.getString(R.string.record_share_mine_desc_text);
            String urlShare = url;
            PoemDao.PoemRecord record = owner.localRecordLoader.findRecord(poemId);
            if (record != null && !TextUtils.isEmpty(record.title)) {
                title = record.title;
            }
            owner.resultHandler.shareWithResource(platform, title, content, R.drawable.share_image_qq, urlShare);
        }
        // Logged for every platform, including one that matches no branch and shares nothing.
        ErrorLogger.onEvent(owner.getActivity(), "poem_record_share_click");
    }
}
