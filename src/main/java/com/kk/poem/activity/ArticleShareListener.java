/*
 * Starts an article share once the user picks a channel. The activity's shareHelper and
 * screenshotHelper are built on first use and then kept on the activity, so later shares reuse
 * them, while the texts are set again on every call. A ShareTask for the chosen platform then runs
 * as an AsyncTask, and a click event is logged.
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

/**
 * Listener for sharing article
 */
class ArticleShareListener implements ShareDialog.ShareChannelListener {
	final BBSArticleDetailActivity activity;
	final String shareTitle;
	final String shareUrl;
	final String shareText;
	ArticleShareListener(BBSArticleDetailActivity activity, String shareTitle, String shareUrl, String shareText) {
		this.activity = activity;
		this.shareTitle = shareTitle;
		this.shareUrl = shareUrl;
		this.shareText = shareText;
	}
	@Override
	public void onChannelSelected(ShareManager.SharePlatform platform) {
		// Its result listener is set only here, so share results go to whatever
		// activity.shareListener held when the helper was first built.
		if(activity.shareHelper == null) {
			String wechatAppName = activity.getString(R.string.app_name);
			String shareContent = activity.getString(R.string.share_content);
			activity.shareHelper = new SharePresenter(activity, wechatAppName, shareContent);
			activity.shareHelper.setShareResultListener(activity.shareListener);
		}
		if(activity.screenshotHelper == null) {
			Resources resources = activity.getResources();
			ResourceIdFinder dpHelper = new ResourceIdFinder(resources, activity.getApplicationContext());
			activity.screenshotHelper = new ArticlePictureMaker(dpHelper, resources);
			String drawInfo = CommonUtils.readAssetText(activity, "template_article/template_article.json");
			activity.screenshotHelper.setDrawInfo(drawInfo);
			activity.screenshotHelper.setTitleMode(0);
		}
		// Set on every call, so a reused maker draws this listener's title, url and text rather
		// than a previous share's.
		activity.screenshotHelper.setTexts(shareTitle, shareUrl, shareText);
		BBSArticleDetailActivity.ShareTask task = activity.new ShareTask(platform);
		// executeOnExecutor exists from API 11; SERIAL_EXECUTOR runs share tasks one at a time,
		// and older releases use plain execute.
		if(Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		} else {
			task.execute();
		}
		ErrorLogger.logEvent(activity, "bbs_article_share_click");
	}
}
