/*
 * Relays read-list changes from the presenter to the search result list. Each of the three
 * callbacks redraws SearchResultFragment's adapter, and does nothing while the fragment has not
 * yet created that adapter in onCreateView.
 */
package com.kk.poem.view;

import com.kk.poem.presenter.ReadListListener;

class DataChangeListener implements ReadListListener
{
    final SearchResultFragment owner;

    DataChangeListener(SearchResultFragment owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onLoaded()
    {
        if (owner.adapter != null)
        {
            owner.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdded()
    {
        if (owner.adapter != null)
        {
            owner.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRemoved()
    {
        if (owner.adapter != null)
        {
            owner.adapter.notifyDataSetChanged();
        }
    }
}
