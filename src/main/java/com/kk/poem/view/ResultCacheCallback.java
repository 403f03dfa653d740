/*
 * Receives DataListenerRegistry replies for one SearchResultAdapter and ignores any event whose id
 * is not one of that adapter's three event ids, so replies meant for other listeners are skipped.
 */
package com.kk.poem.view;

import com.kk.sync.core.DataListener;
import com.kk.b.a.store.SyncKeyPair;

import java.util.List;

class ResultCacheCallback extends DataListener
{
    final SearchResultFragment.SearchResultAdapter owner;

    ResultCacheCallback(SearchResultFragment.SearchResultAdapter owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onListLoaded(int eventId, int errorCode, List<SyncKeyPair> entries)
    {
        if (eventId == owner.loadEventId && errorCode == 0)
        {
            owner.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdded(int eventId, int errorCode)
    {
        // On a matching add, success marks the pending record with version 1, which isInReadList
        // reads as being in the read list. The pending record is cleared even on failure, so the
        // next add starts fresh.
        if (eventId == owner.addEventId)
        {
            if (errorCode == 0)
            {
                if (owner.addPending != null)
                {
                    owner.addPending.setVersion(1);
                }
                owner.notifyDataSetChanged();
            }
            owner.addPending = null;
        }
    }

    @Override
    public void onRemoved(int eventId, int errorCode)
    {
        // Mirrors onAdded: version 0 makes isInReadList report the poem as not in the read list.
        if (eventId == owner.removeEventId)
        {
            if (errorCode == 0)
            {
                if (owner.removePending != null)
                {
                    owner.removePending.setVersion(0);
                }
                owner.notifyDataSetChanged();
            }
            owner.removePending = null;
        }
    }
}
