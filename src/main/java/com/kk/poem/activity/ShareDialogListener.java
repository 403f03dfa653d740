/*
 * Shares one recorded article once a channel is picked in the share dialog. The link combines the
 * activity's poem id with the article id given at construction. Four channels get a title, a
 * description with the author's name, an image and the link. One channel gets the link inside its
 * text. A platform matched by no branch shares nothing but is still logged.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.ShareManager;
import com.kk.poem.view.ShareDialog;

class ShareDialogListener implements ShareDialog.ShareChannelListener {
    final PoemRecordArticleListActivity activity;
    final String articleId;
    final String authorName;
    
    ShareDialogListener(PoemRecordArticleListActivity activity, String articleId, String authorName) {
        this.activity = activity;
        this.articleId = articleId;
        this.authorName = authorName;
    }

    @Override
    public void onChannelSelected(ShareManager.SharePlatform platform) {
        // The link is built before the branch because every matched branch uses it, either as the
        // link argument or inside the text.
        String webUrl = "http://share.example/poem/index.html?poemId=" + activity.poemId + "&articleId=" + articleId;
        if (platform == ShareManager.SharePlatform.WEIXIN_CIRCLE) {
            String appName = activity.getString(R.string.app_name);
            // An empty poem name falls back to the app name as the share title.
            String title = TextUtils.isEmpty(activity.poemName) ? appName : activity.poemName;
            String content = String.format(activity.getString(R.string.record_share_desc_text), authorName);
            activity.shareManager.shareWithResource(platform, title, content, R.drawable.share_image, webUrl);
            
        } else if (platform == ShareManager.SharePlatform.WEIXIN) {
            String appName = activity.getString(R.string.app_name);
            String title = TextUtils.isEmpty(activity.poemName) ? appName : activity.poemName;
            String content = String.format(activity.getString(R.string.record_share_desc_text), authorName);
            activity.shareManager.shareWithResource(platform, title, content, R.drawable.share_image, webUrl);
            
        } else if (platform == ShareManager.SharePlatform.SINA) {
            // This channel takes no title and no separate link; the link is appended to the
            // description text instead.
            String content = String.format(activity.getString(R.string.record_share_desc_text), authorName) + webUrl;
            activity.shareManager.shareWithResource(platform, "", content, R.drawable.share_image, "");
            
        } else if (platform == ShareManager.SharePlatform.QZONE) {
            String appName = activity.getString(R.string.app_name);
            String title = TextUtils.isEmpty(activity.poemName) ? appName : activity.poemName;
            String content = String.format(activity.getString(R.string.record_share_desc_text), authorName);
            activity.shareManager.shareWithResource(platform, title, content, R.drawable.share_image, webUrl);
            
        } else if (platform == ShareManager.SharePlatform.QQ) {
            String appName = activity.getString(R.string.app_name);
            String title = TextUtils.isEmpty(activity.poemName) ? appName : activity.poemName;
            String content = String.format(activity.getString(R.string.record_share_desc_text), authorName);
            // This branch differs from the three title-and-link branches above only in its image
            // resource.
            activity.shareManager.shareWithResource(platform, title, content, R.drawable.share_image_qq, webUrl);
        }
        
        // The click is logged for any platform, whether or not a share was sent.
        ErrorLogger.onEvent(activity, "poem_record_share_click");
    }
}
