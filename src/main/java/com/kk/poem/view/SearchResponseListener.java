/*
 * Turns a server search response into SearchItem rows for SearchResultFragment. Only status 200
 * with a non-null data wrapper is used: the shared results list is replaced, the adapter is
 * refilled and the list scrolls to the top.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.activity.PoemSearchActivity;
import com.kk.poem.net.netbean.SearchPoemRet;

import java.util.List;

class SearchResponseListener implements Response.Listener<SearchPoemRet>
{
    final SearchResultFragment owner;

    SearchResponseListener(SearchResultFragment owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onResponse(SearchPoemRet response)
    {
        boolean hasResults = false;
        if (response != null && response.getStatus() == 200 && response.getData() != null)
        {
            SearchPoemRet.WrapperData data = response.getData();
            // Cleared only once the response is known to be usable, so a failed response leaves
            // earlier rows in place until the local search delivers its own.
            owner.results.clear();
            List<SearchPoemRet.SearchPoem> poems = data.getData();
            if (poems != null)
            {
                hasResults = !poems.isEmpty();
                for (SearchPoemRet.SearchPoem poem : poems)
                {
                    PoemSearchActivity.SearchItem result = new PoemSearchActivity.SearchItem();
                    result.id = poem.getId();
                    result.title = poem.getMingcheng();
                    result.author = poem.getZuozhe();
                    result.summary = poem.getZhaiyao();
                    result.voice = poem.getVoice();
                    owner.results.add(result);
                }
            }

            // Even an empty list is shown here; the local search below then switches the page to
            // loading through SearchTask.onPreExecute.
            owner.showState(1);
            owner.adapter.setResults(owner.results);
            owner.listView.setSelection(0);
        }

        // nothing usable from the server: search the local database instead
        if (!hasResults)
        {
            owner.searchLocally();
        }
    }
}
