/*
 * On status 200 with non-null data, stores the data in activity.article and then calls
 * bindArticle; status -551 shows the not-exists toast; any other status, or 200 with null data,
 * does nothing.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.ArticleDetailRet;

/**
 * Detail of article
 */
class ArticleDetailResponseListener2 implements Response.Listener<ArticleDetailRet> {
	final BBSArticleDetailActivity activity;
	ArticleDetailResponseListener2(BBSArticleDetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onResponse(ArticleDetailRet response) {
		if(response.getStatus() == 200) {
			if(response.getData() != null) {
				activity.article = response.getData();
				activity.bindArticle();
			}
		} else if(response.getStatus() == -551) {
			activity.showToast2(R.string.bbs_article_not_exists);
		}
	}
}
