/*
 * Starts sharing an article as a picture: on channel choice it lazily builds the activity's share
 * presenter and picture maker, gives the picture maker this callback's title, content and url, and
 * runs a ShareImageTask for the channel before logging the click. Both objects are cached on the
 * activity, so later shares reuse them with only the texts changed.
 */
package com.kk.poem.activity;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.presenter.SharePresenter;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.ResourceIdFinder;
import com.kk.poem.util.ShareManager;
import com.kk.poem.view.ArticlePictureMaker;
import com.kk.poem.view.ShareDialog;

class ShareTaskCallback implements ShareDialog.ShareChannelListener {
    final String title;
    final String content;
    final String url;
    final BBSTopicDetailActivity activity;

    ShareTaskCallback(BBSTopicDetailActivity activity, String title, String content, String url) {
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.url = url;
    }

    @Override
    public void onChannelSelected(ShareManager.SharePlatform channel) {
        // Built once per activity with the app name as title and the default share text; its
        // results go to the activity's actionListener.
        if (activity.shareDispatcher == null) {
            String title = activity.getString(R.string.app_name);
            String defaultText = activity.getString(R.string.share_content);
            activity.shareDispatcher = new SharePresenter(activity, title, defaultText);
            activity.shareDispatcher.setShareResultListener(activity.actionListener);
        }
        if (activity.screenshotProvider == null) {
            Resources res = activity.getResources();
            ResourceIdFinder idFinder = new ResourceIdFinder(res, activity.getApplicationContext());
            activity.screenshotProvider = new ArticlePictureMaker(idFinder, res);
            // The picture layout is read from a bundled asset JSON only on first creation, and
            // title mode 0 is set at the same time.
            String jsonStr = CommonUtils.readAssetText(activity, "template_article/template_article.json");
            activity.screenshotProvider.setDrawInfo(jsonStr);
            activity.screenshotProvider.setTitleMode(0);
        }
        activity.screenshotProvider.setTexts(title, content, url);
        BBSTopicDetailActivity.ShareImageTask task = activity.new ShareImageTask(channel);
        // executeOnExecutor exists from API 11; the serial executor runs share tasks one at a time
        // in the order started.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            task.execute();
        }
        ErrorLogger.log(activity, "bbs_article_share_click");
    }
}
