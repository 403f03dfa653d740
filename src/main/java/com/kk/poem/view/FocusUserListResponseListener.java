/*
 * Applies one page of the related-user list to RelatedUserListFragment. loadPage creates one
 * listener per request, passing the page number and whether rows are appended or replace the list.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.net.netbean.FocusUserListRet;

class FocusUserListResponseListener implements Response.Listener<FocusUserListRet> {
    final RelatedUserListFragment fragment;
    final boolean append;
    final int page;

    FocusUserListResponseListener(RelatedUserListFragment fragment, boolean append, int page) {
        this.fragment = fragment;
        this.append = append;
        this.page = page;
    }

    @Override
    public void onResponse(FocusUserListRet ret) {
        // A refresh (append false) empties users first, so the new page 1 replaces the old rows.
        if(!this.append) {
            this.fragment.users.clear();
        }

        // An empty first page swaps in the placeholder view. An empty later page, or a null
        // response, only stops the loading indicators.
        if(this.page == 1 && ret != null && (ret.getData() == null || ret.getData().isEmpty())) {
            this.fragment.listView.stopRefresh();
            this.fragment.listView.stopLoadMore();
            this.fragment.showEmptyView();
        } else {
            if(ret != null && ret.getData() != null && !ret.getData().isEmpty()) {
                this.fragment.users.addAll(ret.getData());
            }

            // Page 1 reattaches the adapter, which also removes a placeholder left by an earlier
            // empty result.
            if(this.page == 1) {
                this.fragment.listView.setAdapter(this.fragment.adapter);
            } else {
                this.fragment.adapter.notifyDataSetChanged();
            }

            this.fragment.listView.stopRefresh();
            this.fragment.listView.stopLoadMore();
        }

    }
}
