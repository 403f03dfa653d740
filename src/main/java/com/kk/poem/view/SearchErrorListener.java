/*
 * On any failure of the server search request, falls back to searching the local poem database
 * with the fragment's current query.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SearchErrorListener implements Response.ErrorListener
{
    final SearchResultFragment owner;

    SearchErrorListener(SearchResultFragment owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        owner.searchLocally();
    }

}
