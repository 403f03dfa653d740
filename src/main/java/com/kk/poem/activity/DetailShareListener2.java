/*
 * When a share channel is picked on the detail screen, renders the article as an image and hands
 * it to a share presenter. The presenter and the picture maker are created on first use and kept
 * on the activity, so later shares reuse them; only the texts are set again each time. The image
 * is built in a ShareBitmapTask, and a share-click event is logged.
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

class DetailShareListener2 implements ShareDialog.ShareChannelListener {

	private final PoemArticleDetailActivity activity;
	private final String title;
	private final String description;
	private final String imageUrl;

	DetailShareListener2(PoemArticleDetailActivity activity, String title, String description, String imageUrl) {
		this.activity = activity;
		this.title = title;
		this.description = description;
		this.imageUrl = imageUrl;
	}

	@Override
	public void onChannelSelected(ShareManager.SharePlatform platform) {
		if (activity.shareManager == null) {
			String snsInfo = activity.getString(R.string.app_name);
			String shareInfo = activity.getString(R.string.share_content);
			activity.shareManager = new SharePresenter(activity, snsInfo, shareInfo);
			// Share results are reported to the activity's action listener.
			activity.shareManager.setShareResultListener(activity.actionListener);
		}
		if (activity.shareBitmapView == null) {
			Resources resources = activity.getResources();
			ResourceIdFinder resourceIdFinder = new ResourceIdFinder(resources, activity.getApplicationContext());
			activity.shareBitmapView = new ArticlePictureMaker(resourceIdFinder, resources);
			// The drawing layout comes from a JSON template in assets and is set once, together
			// with title mode 1.
			String jsonText = CommonUtils.readAssetText(activity, "template_article/template_article.json");
			activity.shareBitmapView.setDrawInfo(jsonText);
			activity.shareBitmapView.setTitleMode(1);
		}
		activity.shareBitmapView.setTexts(title, description, imageUrl);
		
		PoemArticleDetailActivity.ShareBitmapTask task = activity.new ShareBitmapTask(platform);
		// From Honeycomb on, the serial executor is named explicitly, so share tasks run one at a
		// time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		} else {
			task.execute();
		}
		ErrorLogger.logEvent(activity, "poem_article_share_click");
	}
}
