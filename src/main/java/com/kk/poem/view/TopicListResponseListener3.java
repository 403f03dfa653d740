/*
 * Applies one page of topics from the server to the fragment's shared list. The list is cleared
 * first unless this is a load-more, then the view is rebuilt or notified and both indicators stop.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.net.netbean.TopicListRet;

class  TopicListResponseListener3 implements Response.Listener<TopicListRet>{
	final TopicListFragment fragment;
	final boolean loadMore;
	final int page;
	
	TopicListResponseListener3(TopicListFragment fragment,boolean loadMore,int page){
		this.fragment = fragment;
		this.loadMore=loadMore;
		this.page=page;
	}
	
	@Override
	public void onResponse(TopicListRet response) {
		if (!loadMore) {
			fragment.topics.clear();
		}
		// An empty or missing first page shows the empty view instead. A null response on page 1
		// goes to the else branch and adds nothing.
		if (page == 1 && response != null && (response.getData() == null || response.getData().isEmpty())) {
			fragment.listView.stopRefresh();
			fragment.listView.stopLoadMore();
			fragment.showEmptyView();
		}else{
			if(response != null && response.getData() != null){
				fragment.topics.addAll(response.getData());
			}
			// Page 1 reattaches the topic adapter, which also replaces any empty view. Later pages
			// only notify it, so for example 10 rows become 20.
			if (page == 1) {
				fragment.listView.setAdapter(fragment.adapter);
			}else {
				fragment.adapter.notifyDataSetChanged();
			}
			
			fragment.listView.stopRefresh();
			fragment.listView.stopLoadMore();
		}
	}
}
