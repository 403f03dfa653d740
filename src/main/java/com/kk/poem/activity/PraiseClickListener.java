/*
 * Toggles the praise on one list article. The activity's praise presenter is created on the first
 * click and reused, and the activity is set as its listener before every request.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.presenter.PraisePresenter;

class PraiseClickListener implements View.OnClickListener {

	private final PoemArticleActivity.ArticleAdapter holder;
	private final PoemArticle field;
	private final int position;

	PraiseClickListener(PoemArticleActivity.ArticleAdapter holder, PoemArticle field, int position) {
		this.holder = holder;
		this.field = field;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (holder.activity.articleListener == null) {
			holder.activity.articleListener = new PraisePresenter(holder.activity.getApplicationContext());
		}
		holder.activity.articleListener.setListener(holder.activity);

		// 1: already praised, so the click cancels it
		if (field.getPraiseStatus() == 1) {
			// Sends -1 together with the row position.
			holder.activity.articleListener.praise(field.getArticleId(), -1, position);
		} else {
			// Any status other than 1 sends 1, so an unknown status is treated as not praised.
			holder.activity.articleListener.praise(field.getArticleId(), 1, position);
		}
	}
}
