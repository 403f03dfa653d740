/*
 * Applies a hot-poem list response to PoemHotFragment. On status 200 it replaces the fragment's
 * items with at most five article rows and keeps the full data in hotList. It also caches the JSON
 * and notifies the adapter and the message handler. The refresh and load-more indicators are ended
 * for any status, and the cached list is loaded whenever no non-empty fresh data arrived.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poem.net.netbean.PoemHotRet;

class HotListResponseListener implements Response.Listener<PoemHotRet> {
    final PoemHotFragment fragment;

    HotListResponseListener(PoemHotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(PoemHotRet poemHotRet) {
        boolean fromCache = false;
        if (poemHotRet.getStatus() == 200) {
            // Items are cleared for any 200 response, so an empty data list leaves the list empty
            // until the cache fallback fills it.
            fragment.items.clear();
            if (poemHotRet.getData() != null && !poemHotRet.getData().isEmpty()) {
                fromCache = true;
                if (!TextUtils.isEmpty(poemHotRet.getJson())) {
                    fragment.saveHotCache(poemHotRet.getJson());
                }
                fragment.showState(1);
                fragment.hotList.clear();
                fragment.hotList.addAll(poemHotRet.getData());
                // hotList holds every returned poem, while the visible rows stop at five.
                int size = Math.min(poemHotRet.getData().size(), 5);
                for (int i = 0; i < size; ++i) {
                    PoemHotFragment.ListItem listitem = fragment.new ListItem();
                    PoemHotRet.PoemHot hot = poemHotRet.getData().get(i);
                    // The first row gets the first group type and the last row the last group
                    // type; rows in between keep their own. With three poems, index 0 is first,
                    // index 2 is last and index 1 is untouched; with one poem only the first type
                    // is set.
                    if (i == 0) {
                        hot.setGroupType(fragment.groupFirstType);
                    } else if (i == size - 1) {
                        hot.setGroupType(fragment.groupLastType);
                    }
                    listitem.type = fragment.articleViewType;
                    listitem.hot = hot;
                    fragment.items.add(listitem);
                }
            }
            fragment.adapter.notifyDataSetChanged();
            // Message 101 is sent after each 200 response, whether or not any rows were added.
            fragment.messageHandler.sendEmptyMessage(101);
        }
        fragment.listView.finishRefresh();
        fragment.listView.finishLoadMore();
        if (!fromCache) {
            fragment.loadHotFromCache();
        }
    }
}
