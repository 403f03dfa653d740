/*
 * Fills the article list with the hot articles. On status 200 it clears the list and, if data came
 * back, adds a hot-articles header row followed by the articles. It then refreshes the adapter and
 * sends message 100 to the activity's handler.
 */
package com.kk.poem.activity;

import com.kk.poem.R;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.netbean.PoemArticleRet;

import java.util.ArrayList;
import java.util.List;

import com.android.volley.Response;

class PoemArticleHotListener implements Response.Listener<PoemArticleRet> {

	private final PoemArticleActivity activity;

	PoemArticleHotListener(PoemArticleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(PoemArticleRet response) {
		if (response.getStatus() == 200) {
			activity.articles.clear();
			if (response.getData() != null && !response.getData().isEmpty()) {
				List<PoemArticle> temp = new ArrayList<PoemArticle>();
				PoemArticle groupArticle = new PoemArticle();
				groupArticle.setGroupName(activity.getString(R.string.poem_hot_article));
				groupArticle.setGroupType(activity.wonderGroupType);
				temp.add(groupArticle);
				temp.addAll(response.getData());
				// The raw hot list is kept in pendingArticles; the full-list listener checks it to
				// decide whether page 1 counts as empty.
				activity.pendingArticles = response.getData();
				activity.articles.addAll(temp);
			}
			activity.articleAdapter.notifyDataSetChanged();
			activity.handler.sendEmptyMessage(100);
		}
	}
}
