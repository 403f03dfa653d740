/*
 * Shares the detail screen's article to one of five platforms with a share image, building a
 * landing link from the article's poem id and article id. Each platform gets a description
 * formatted with the author's nickname. The title is the poem name, or the app name when no poem
 * name is known. Any other platform shares nothing.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.kk.poem.R;
import com.kk.poem.util.ShareManager;
import com.kk.poem.view.ShareDialog;

class SharePlatformListener implements ShareDialog.ShareChannelListener {

	private final PoemArticleDetailActivity activity;

	SharePlatformListener(PoemArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChannelSelected(ShareManager.SharePlatform platform) {
		// The link carries both ids as query parameters. For example, poem 12 and article a1 give
		// poemId=12&articleId=a1.
		String textUrl = "http://share.example/s/huodong/gushi/index.html?poemId=" + activity.article.getPoemId()
				+ "&articleId=" + activity.article.getArticleId();
		// WeChat moments and WeChat chat build the same title, text and link.
		if (platform == ShareManager.SharePlatform.WEIXIN_CIRCLE) {
			String snsName = activity.getString(R.string.app_name);
			String text = String.format(activity.getString(R.string.record_share_desc_text),
					activity.article.getCreatedNickname());
			String shareTitle = !TextUtils.isEmpty(activity.poemName) ? activity.poemName : snsName;
			activity.shareHelper.shareWithResource(platform, shareTitle, text, R.drawable.share_image, textUrl);
		} else if (platform == ShareManager.SharePlatform.WEIXIN) {
			String snsName = activity.getString(R.string.app_name);
			String text = String.format(activity.getString(R.string.record_share_desc_text),
					activity.article.getCreatedNickname());
			String shareTitle = !TextUtils.isEmpty(activity.poemName) ? activity.poemName : snsName;
			activity.shareHelper.shareWithResource(platform, shareTitle, text, R.drawable.share_image, textUrl);
		} else if (platform == ShareManager.SharePlatform.SINA) {
			// the link goes into the text, not the url argument
			String text = String.format(activity.getString(R.string.record_share_desc_text),
					activity.article.getCreatedNickname());
			text += textUrl;
			// Here the title and url arguments stay empty, and the text ends with the link
			// appended directly.
			activity.shareHelper.shareWithResource(platform, "", text, R.drawable.share_image, "");

		} else if (platform == ShareManager.SharePlatform.QZONE) {
			String snsName = activity.getString(R.string.app_name);
			String shareTitle = !TextUtils.isEmpty(activity.poemName) ? activity.poemName : snsName;
			String message = String.format(activity.getString(R.string.record_share_desc_text),
					activity.article.getCreatedNickname());
			activity.shareHelper.shareWithResource(platform, shareTitle, message, R.drawable.share_image, textUrl);
		} else if (platform == ShareManager.SharePlatform.QQ) {
			String snsName = activity.getString(R.string.app_name);
			String shareTitle = !TextUtils.isEmpty(activity.poemName) ? activity.poemName : snsName;
			String message = String.format(activity.getString(R.string.record_share_desc_text),
					activity.article.getCreatedNickname());
			// QQ differs from QZone only in using its own share image.
			activity.shareHelper.shareWithResource(platform, shareTitle, message, R.drawable.share_image_qq, textUrl);
		}
	}
}
