/*
 * Opens the topic an article belongs to, using a Topic built from the article's topic id and title
 * and flagged to load from the network.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.net.netbean.Article;
import com.kk.poem.net.netbean.Topic;

class TopicClickListener implements View.OnClickListener {

	/* package */final UserArticleListFragment.ArticleAdapter holder;
	/* package */final Article article;

	TopicClickListener(UserArticleListFragment.ArticleAdapter holder, Article article) {
		this.holder = holder;
		this.article = article;
	}

	@Override
	public void onClick(View v) {
		Topic topic = new Topic();
		topic.setTopicId(article.getTopicId());
		topic.setTitle(article.getTopicTitle());
		topic.setShouldLoadFromNetwork(1);
		// Topic type 1 opens the poetry detail screen; every other type opens the ordinary topic
		// detail screen.
		if (article.getTopicType() == 1) {
			holder.getFragment().openPoetryDetail(topic);
		}  else {
			holder.getFragment().openTopicDetail(topic);
		}
	}

}
