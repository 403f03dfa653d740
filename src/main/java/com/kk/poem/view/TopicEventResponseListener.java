/*
 * Applies one page of topic events to the fragment; the page number and whether to append are
 * fixed when the request is made. A page-1 reply with status -597 or no events fills the empty
 * view and stops early. Otherwise any non-null reply advances pageNo, records the page in counters
 * and adds its events.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.TopicEventRet;

import java.util.List;

class TopicEventResponseListener implements Response.Listener<TopicEventRet> {
	final PlazaTopicNewsFragment fragment;
	final int page;
	final boolean append;
	TopicEventResponseListener(final PlazaTopicNewsFragment fragment, final boolean append, final int page) {
		this.fragment = fragment;
		this.append = append;
		this.page = page;
	}

	@Override
	public void onResponse(TopicEventRet response) {
		// Replies that arrive after the fragment has lost its activity are dropped entirely,
		// including the indicator stops.
		if (fragment.isViewAttached()) {
			// A page-1 reload does not append, so old events are dropped first.
			if (!append) {
				fragment.topicEvents.clear();
				fragment.adapter.notifyDataSetChanged();
			}
			if (page == 1) {
				if (response != null) {
					// status -597: the user is not logged in
					if (response.getStatus() == -597) {
						TextView emptyTextView = ((TextView) fragment.emptyView.findViewById(R.id.emptyView_text));
						String tips = fragment.getString(R.string.bbs_not_login_tips);
						tips = fragment.isLoggedIn ? fragment.converter.unmapString(tips) : tips;
						emptyTextView.setText(tips);
						fragment.emptyView.findViewById(R.id.emptyView_login_btn).setVisibility(View.VISIBLE);
						fragment.topicListView.setEmptyView(fragment.emptyView);
						fragment.topicListView.stopRefresh();
						fragment.topicListView.stopLoadMore();
						return;
					} else if (response.getData() == null || response.getData().isEmpty()) {
						TextView emptyTextView = ((TextView) fragment.emptyView.findViewById(R.id.emptyView_text));
						String tips = fragment.getString(R.string.bbs_plaza_topic_news_empty);
						tips = fragment.isLoggedIn ? fragment.converter.unmapString(tips) : tips;
						emptyTextView.setText(tips);
						fragment.emptyView.findViewById(R.id.emptyView_login_btn).setVisibility(View.GONE);
						fragment.topicListView.setEmptyView(fragment.emptyView);
						fragment.topicListView.stopRefresh();
						fragment.topicListView.stopLoadMore();
						return;
					}
				}
			}
			if (response != null) {
				fragment.pageNo++;
				// Example: refresh requests page 1 with pageNo 1. A good reply makes pageNo 2 and
				// records page 1, so loadMore next asks for page 2, and a repeated request for
				// page 1 is skipped.
				fragment.counters.put(page, page);
				if (response.getData() != null && !response.getData().isEmpty()) {
					List<TopicEventRet.TopicEvent> events = response.getData();
					fragment.topicEvents.addAll(events);
					// Page 1 re-attaches the adapter instead of only notifying it; later pages
					// only notify.
					if (page == 1) {
						fragment.topicListView.setAdapter(fragment.adapter);
					} else {
						fragment.adapter.notifyDataSetChanged();
					}
				}
			}
			fragment.topicListView.stopRefresh();
			fragment.topicListView.stopLoadMore();
		}
	}
	
}
