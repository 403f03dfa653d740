/*
 * Handles taps on the open and praise controls of an article row in UserArticleListFragment. The
 * row position and the action are read from the tapped view's tag.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.net.netbean.Article;

class ArticleClickListener implements View.OnClickListener {

	/* package */final UserArticleListFragment fragment;

	ArticleClickListener(UserArticleListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		UserArticleListFragment.ArticleActionTag actionTag = (UserArticleListFragment.ArticleActionTag) v.getTag();
		if (actionTag == null) {
			return;
		}
		// The tag's position indexes fragment.articles, so each tag must hold the position of the
		// row its view shows. Actions other than 11 and 12 do nothing.
		Article article = fragment.articles.get(actionTag.position);
		if (article == null) {
			return;
		}
		if (actionTag.action == 12) { // 点击打开文集
			// 设置需要加载
			article.setShouldLoadFromNetwork(1);
			fragment.openArticleDetail(article);
		} else if (actionTag.action == 11) { // 点击喜欢
			/* 如果当前是已经赞就变为取消，否则就是发起赞 */
			if (article.getPraiseStatus() == 1) {
				fragment.togglePraise(actionTag.position, article.getArticleId(), -1);
			} else {
				fragment.togglePraise(actionTag.position, article.getArticleId(), 1);
			}
		}
	}

}
