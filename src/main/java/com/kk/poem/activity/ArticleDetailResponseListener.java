/*
 * Merges a fetched article detail into the activity's current article, copying the author,
 * content, media, praise and topic fields one by one, then redraws the header. It also decides
 * whether the screen treats the article as audio, and fills in a missing poem title from the poem
 * cache. Status -551 shows an article-not-found toast instead. Other statuses, or a null data
 * body, change nothing.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.kk.poem.R;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.net.netbean.Article;
import com.kk.poem.net.netbean.ArticleDetailRet;

import com.android.volley.Response;

class ArticleDetailResponseListener implements Response.Listener<ArticleDetailRet> {

	private final PoemArticleDetailActivity activity;

	ArticleDetailResponseListener(PoemArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ArticleDetailRet response) {
		if (response.getStatus() == 200) {
			if (response.getData() != null) {
				Article temp = response.getData();
				activity.article.setCreatedUserId(temp.getCreatedUserId());
				activity.article.setCreatedNickname(temp.getCreatedNickname());
				activity.article.setContent(temp.getContent());
				activity.article.setPoemId(temp.getPoemId());
				activity.article.setCreatedPortrait(temp.getCreatedPortrait());
				activity.article.setCreatedSportrait(temp.getCreatedSportrait());
				activity.article.setCreatedTime(temp.getCreatedTime());
				activity.article.setPraise(temp.getPraise());
				activity.article.setComment(temp.getComment());
				activity.article.setPraiseStatus(temp.getPraiseStatus());
				activity.article.setAudio(temp.getAudio());
				activity.article.setTopicId(temp.getTopicId());
				activity.article.setTopicType(temp.getTopicType());

				// An article counts as audio when it has an audio value or its topic type is 4.
				// For example, empty audio with topic type 4 still sets true.
				if (TextUtils.isEmpty(activity.article.getAudio())
						&& activity.article.getTopicType() != 4) {
					activity.isAudioArticle = false;
				} else {
					activity.isAudioArticle = true;
				}

				// The cache is only consulted when no poem name is set yet and the poem id is
				// positive. A cache miss or an empty title leaves the name unchanged.
				if (TextUtils.isEmpty(activity.poemName) && activity.article.getPoemId() > 0) {
					PoemDao.PoemRecord poem = activity.poemCache.getPoem(activity.article.getPoemId());
					if (poem != null && !TextUtils.isEmpty(poem.title)) {
						activity.poemName = poem.title;
						activity.updateNameText();
					}
				}
				activity.bindHeader();
			}
		} else if (response.getStatus() == -551) {
			activity.showToast2(R.string.bbs_article_not_exists);
		}
	}
}
