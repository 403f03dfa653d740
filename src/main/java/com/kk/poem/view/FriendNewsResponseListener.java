package com.kk.poem.view;

import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.FriendNewsResp;

/**
 * Volley success callback for one page of friend news, bound at request time to the page number
 * and whether rows are appended or replace the list.
 */
class FriendNewsResponseListener implements Response.Listener<FriendNewsResp> {
	final PlazaNewsFragment fragment;
	final boolean append;
	final int page;
	FriendNewsResponseListener(final PlazaNewsFragment fragment, final boolean append, final int page) {
		this.fragment = fragment;
		this.append = append;
		this.page = page;
	}

	@Override
	public void onResponse(FriendNewsResp response) {
		if (fragment.isViewAttached()) {
			// A first-page reload does not append, so the old rows are dropped before new ones
			// arrive.
			if (!append) {
				fragment.newsList.clear();
				fragment.adapter.notifyDataSetChanged();
			}
			// Empty-view messages apply only to page 1; a later page with no data just ends the
			// load-more without replacing the list.
			if (page == 1) {
				if (response != null) {
					// status -597: the user is not logged in
					if (response.getStatus() == -597) {
						TextView emptyTextView = ((TextView) fragment.emptyView.findViewById(R.id.emptyView_text));
						String tips = fragment.getString(R.string.bbs_not_login_tips);
						// When logged in, text goes through unmapString before display; the same
						// rule applies to every visible string here.
						tips = fragment.isLoggedIn ? fragment.dataManager.unmapString(tips) : tips;
						emptyTextView.setText(tips);
						fragment.emptyView.findViewById(R.id.emptyView_login_btn).setVisibility(View.VISIBLE);
						fragment.listView.setEmptyView(fragment.emptyView);
						fragment.listView.stopRefresh();
						fragment.listView.stopLoadMore();
						return;
					} else if (response.getData() == null || response.getData().isEmpty()) {
						TextView emptyTextView = ((TextView) fragment.emptyView.findViewById(R.id.emptyView_text));
						String tips = fragment.getString(R.string.bbs_plaza_friend_news_empty);
						tips = fragment.isLoggedIn ? fragment.dataManager.unmapString(tips) : tips;
						emptyTextView.setText(tips);
						fragment.emptyView.findViewById(R.id.emptyView_login_btn).setVisibility(View.GONE);
						fragment.listView.setEmptyView(fragment.emptyView);
						fragment.listView.stopRefresh();
						fragment.listView.stopLoadMore();
						return;
					}
				}
			}
			// A null response leaves pageNo and counters unchanged, so the same page is requested
			// again next time.
			if (response != null) {
				fragment.pageNo++;
				// Marking the page in counters is what stops it being fetched twice.
				fragment.counters.put(page, page);
				if (response.getData() != null && !response.getData().isEmpty()) {
					fragment.newsList.addAll(response.getData());
				}
			}
			fragment.adapter.notifyDataSetChanged();
			fragment.listView.stopRefresh();
			fragment.listView.stopLoadMore();
		}
	}
	
}
