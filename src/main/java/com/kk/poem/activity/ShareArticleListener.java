/*
 * On the article list screen, handles a picked share channel by drawing the chosen article as a
 * picture and sharing it. The share presenter and the picture maker are built on first use and
 * stored on the activity for reuse; each share only replaces the title, description and image url.
 * A ShareBitmapTask renders and sends the picture, and the click is logged as an event.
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

class ShareArticleListener implements ShareDialog.ShareChannelListener {

	private final PoemArticleActivity activity;
	private final String title;
	private final String description;
	private final String imageUrl;

	ShareArticleListener(PoemArticleActivity activity, String title, String description, String imageUrl) {
		this.activity = activity;
		this.title = title;
		this.description = description;
		this.imageUrl = imageUrl;
	}

	@Override
	public void onChannelSelected(ShareManager.SharePlatform platform) {
		if (activity.shareHelper == null) {
			String snsInfo = activity.getString(R.string.app_name);
			String shareInfo = activity.getString(R.string.share_content);
			activity.shareHelper = new SharePresenter(activity, snsInfo, shareInfo);
			// Share outcomes go to the activity's share listener.
			activity.shareHelper.setShareResultListener(activity.shareListener);
		}
		if (activity.screenshotProvider == null) {
			Resources resources = activity.getResources();
			ResourceIdFinder resourceIdFinder = new ResourceIdFinder(resources, activity.getApplicationContext());
			activity.screenshotProvider = new ArticlePictureMaker(resourceIdFinder, resources);
			// The picture layout is read from the assets JSON template once, with title mode 1.
			String jsonText = CommonUtils.readAssetText(activity, "template_article/template_article.json");
			activity.screenshotProvider.setDrawInfo(jsonText);
			activity.screenshotProvider.setTitleMode(1);
		}
		activity.screenshotProvider.setTexts(title, description, imageUrl);
		
		PoemArticleActivity.ShareBitmapTask task = activity.new ShareBitmapTask(platform);
		// On Honeycomb and later, the serial executor keeps these tasks running one after another.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		} else {
			task.execute();
		}
		ErrorLogger.logEvent(activity, "poem_article_share_click");
	}
}
