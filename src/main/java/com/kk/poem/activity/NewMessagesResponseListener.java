/*
 * Applies one page of system messages to the activity, but only when the response status is 200.
 * It advances the activity's page counter, records the requested page in the loaded-pages map,
 * adds any returned messages, refreshes the adapter and stops both list indicators.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.RongImNewMessageRet;

class NewMessagesResponseListener implements Response.Listener<RongImNewMessageRet> {
    final ImSystemMessageActivity activity;
    final boolean append;
    final int page;

    NewMessagesResponseListener(ImSystemMessageActivity activity, boolean append, int page) {
        this.activity = activity;
        this.append = append;
        this.page = page;
    }

    @Override
    public void onResponse(RongImNewMessageRet response) {
        if (response.getStatus() == 200) {
            // A refresh (append false) replaces the list, and load-more appends to it.
            if (!append) {
                activity.messages.clear();
            }
            // The counter advances and the page is recorded even when the page comes back empty.
            activity.page++;
            activity.netState.loadedPages.put(page, page);
            if (response.getData() != null && !response.getData().isEmpty()) {
                activity.messages.addAll(response.getData());
            }
            activity.adapter.notifyDataSetChanged();
            activity.messageList.stopRefresh();
            activity.messageList.stopLoadMore();
        }
    }
}
