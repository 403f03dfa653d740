/*
 * Receives an article just created in the add dialog. When the list is in sort order 2, it inserts
 * the article right after the list-group header row, creating that header first if the list is
 * empty. Any other sort order leaves the list unchanged.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.kk.poem.R;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.view.PoemArticleAddDialog;

class AddArticleCallback implements PoemArticleAddDialog.OnArticleAddedListener {

	private final PoemArticleActivity activity;

	AddArticleCallback(PoemArticleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onArticleAdded(PoemArticle article) {
		if (article != null) {
			if (!TextUtils.isEmpty(article.getArticleId())) {
				if (activity.sortOrder == 2) {
					int groupPos = -1;
					int count = activity.articles.size();
					boolean needAdd = false;
					// An empty list gets a new header row with the list group type, and the
					// adapter is attached. Setting groupPos to 0 then puts the article at index 1.
					if (activity.articles.isEmpty()) {
						PoemArticle groupArticle = new PoemArticle();
						groupArticle.setGroupName(activity.getString(R.string.poem_all_article));
						groupArticle.setGroupType(activity.listGroupType);
						activity.articles.add(groupArticle);
						count = activity.articles.size();
						needAdd = true;
						activity.articleListView.setAdapter(activity.articleAdapter);
						groupPos = 0;
					} else {
						// Finds the first row whose group type is the list group. If there is
						// none, needAdd stays false and nothing is inserted.
						for (int i = 0; i < count; ++i) {
							if (activity.articles.get(i).getGroupType() == activity.listGroupType) {
								needAdd = true;
								groupPos = i;
								break;
							}
						}
					}
					
					if (needAdd && groupPos >= 0 && groupPos < count) {
						activity.articles.add(groupPos + 1, article);
						activity.articleAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
