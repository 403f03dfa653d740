/*
 * Click handler bound to one row's article that opens that article's detail screen through the
 * activity, passing true as the second argument.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.net.netbean.PoemArticle;

class ArticleActionClickListener implements View.OnClickListener {

	private final PoemArticleActivity.ArticleAdapter holder;
	private final PoemArticle field;

	ArticleActionClickListener(PoemArticleActivity.ArticleAdapter holder, PoemArticle field) {
		this.holder = holder;
		this.field = field;
	}

	@Override
	public void onClick(View v) {
		holder.activity.openDetail(field, true);
	}
}
