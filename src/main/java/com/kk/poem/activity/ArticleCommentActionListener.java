/*
 * Routes the three popup actions on an article to the detail activity: opening the source poem by
 * the article's poem id, reporting, and asking to confirm deletion.
 */
package com.kk.poem.activity;

import com.kk.poem.view.ArticleActionPopup;

class ArticleCommentActionListener implements ArticleActionPopup.Listener {

	private final PoemArticleDetailActivity activity;

	ArticleCommentActionListener(PoemArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onVisitSource() {
		activity.openPoemDetail(activity.article.getPoemId());
	}

	@Override
	public void onReport() {
		activity.reportArticle();
	}

	@Override
	public void onDelete() {
		activity.showDeleteConfirm();
	}
}
