/*
 * Forwards the report popup's two actions to the activity it was built with: back-to-topic calls
 * openTopic, report calls reportArticle, and nothing is stored besides that activity.
 */
package com.kk.poem.activity;

import com.kk.poem.view.ReportPopupWindow;

/**
 * Report module, which delegates to the methods of BBSArticleDetailActivity
 */
class ArticleDetailActionListener implements ReportPopupWindow.ReportActionListener {
	final BBSArticleDetailActivity activity;
	ArticleDetailActionListener(BBSArticleDetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onBackToTopicClick() {
		activity.openTopic();
	}
	@Override
	public void onReportClick() {
		activity.reportArticle();
	}
}
