/*
 * The click opens the share dialog for the row's article, passing the current poem name, the
 * article content and the author's nickname.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.net.netbean.PoemArticle;

class ReplyClickListener implements View.OnClickListener {

	private final PoemArticleActivity.ArticleAdapter holder;
	private final PoemArticle field;

	ReplyClickListener(PoemArticleActivity.ArticleAdapter holder, PoemArticle field) {
		this.holder = holder;
		this.field = field;
	}

	@Override
	public void onClick(View v) {
		holder.activity.showShareDialog(holder.activity.poemName, field.getContent(), field.getCreatedNickname());
	}
}
