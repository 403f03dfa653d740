/*
 * Click handler for one search row. It looks up the row's record through the adapter by the item's
 * id. Depending on the record's version, it sends an add or a remove event to the data listener
 * registry, then stores that record on the adapter as the pending add or the pending remove.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.sync.core.DataListenerRegistry;
import com.kk.poem.activity.PoemSearchActivity.SearchItem;
import com.kk.poem.data.poem.FavoriteRecord;

class FavoriteClickListener implements View.OnClickListener {
    final SearchItem searchItem;
    final SearchResultFragment.SearchResultAdapter owner;

    FavoriteClickListener(SearchResultFragment.SearchResultAdapter owner, SearchItem searchItem) {
        this.owner = owner;
        this.searchItem = searchItem;
    }

    @Override
    public void onClick(View v) {
        // A null lookup result makes the click do nothing: no event is sent and neither pending
        // field changes.
        FavoriteRecord r = owner.findEntry(searchItem.id);
        if (r != null) {
            // Records not in the read list (version 0) are added, the others removed.
            if (r.getVersion() == 0) {
                DataListenerRegistry.getInstance(v.getContext()).add(owner.addEventId, r);
                owner.addPending = r;
            } else {
                DataListenerRegistry.getInstance(v.getContext()).remove(owner.removeEventId, r);
                owner.removePending = r;
            }
        }
    }
}
