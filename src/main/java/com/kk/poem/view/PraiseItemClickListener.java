/*
 * Turns a tapped praise message into an article object and opens its detail screen through the
 * owning PraiseListFragment. The fragment's type picks Article for TYPE_PRAISE or PoemArticle for
 * TYPE_POEM_PRAISE, and both get the same fields copied from the praise.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.Article;
import com.kk.poem.net.netbean.MessagePraiseRet;
import com.kk.poem.net.netbean.PoemArticle;

class PraiseItemClickListener implements AdapterView.OnItemClickListener {
	final PraiseListFragment owner;

	PraiseItemClickListener(PraiseListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MessagePraiseRet.MessagePraise item = (MessagePraiseRet.MessagePraise) parent.getItemAtPosition(position);
		// A null item opens nothing, and neither does a fragment type other than the two handled
		// here.
		if (item != null) {
			if (owner.type == PraiseListFragment.TYPE_PRAISE) {
				Article art = new Article();
				art.setArticleId(item.getArticleId());
				art.setContent(item.getContent());
				art.setImg(item.getImg());
				art.setCreatedUserId(item.getCreatedUserId());
				art.setCreatedNickname(item.getCreatedNickname());
				art.setCreatedPortrait(item.getCreatedPortrait());
				art.setCreatedSportrait(item.getCreatedSportrait());
				art.setCreatedTime(item.getCreatedTime());
				art.setTopicType(item.getTopicType());
				art.setShouldLoadFromNetwork(1);
				// openArticleDetail starts BBSArticleDetailActivity with this article and the
				// topic-open flag set to true.
				owner.openArticleDetail(art);
			} else if (owner.type == PraiseListFragment.TYPE_POEM_PRAISE) {
				PoemArticle art = new PoemArticle();
				art.setArticleId(item.getArticleId());
				art.setContent(item.getContent());
				art.setImg(item.getImg());
				art.setCreatedUserId(item.getCreatedUserId());
				art.setCreatedNickname(item.getCreatedNickname());
				art.setCreatedPortrait(item.getCreatedPortrait());
				art.setCreatedSportrait(item.getCreatedSportrait());
				art.setCreatedTime(item.getCreatedTime());
				art.setTopicType(item.getTopicType());
				art.setShouldLoadFromNetwork(1);
				// openPoemArticleDetail starts PoemArticleDetailActivity with only the poem
				// article as its extra.
				owner.openPoemArticleDetail(art);
			}
		}
	}
}
