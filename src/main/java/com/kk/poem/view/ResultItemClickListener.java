/*
 * Opens the detail screen for a tapped search result. The row object comes from the list's adapter
 * through getItemAtPosition. When the history setting is on, the poem id and title are first
 * stored in search history with an empty third value; then DetailActivity starts with the id in
 * the "_id" extra.
 */
package com.kk.poem.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.activity.DetailActivity;
import com.kk.poem.activity.PoemSearchActivity;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.provider.SearchHistory;

class ResultItemClickListener implements AdapterView.OnItemClickListener
{
    final SearchResultFragment owner;

    ResultItemClickListener(SearchResultFragment owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
    {
        PoemSearchActivity.SearchItem result = (PoemSearchActivity.SearchItem) parent.getItemAtPosition(position);
        // A position with no item behind it is ignored.
        if (result != null)
        {
            if (CacheDirProvider.isRecordHistory(owner.getActivity()))
            {
                SearchHistory.add(owner.getActivity(), result.id, result.title, "");
            }

            Intent intent = new Intent(owner.getActivity(), DetailActivity.class);
            intent.putExtra("_id", result.id);
            owner.startActivity(intent);
        }
    }

}
