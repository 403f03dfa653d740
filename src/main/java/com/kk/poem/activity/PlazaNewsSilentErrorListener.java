/*
 * Error callback with an empty body for the news screen: a failed request changes nothing on
 * screen and shows no message.
 */
package com.kk.poem.activity;

import com.android.volley.VolleyError;

class PlazaNewsSilentErrorListener
    implements com.android.volley.Response.ErrorListener
{
    final PlazaNewsActivity activity;

    PlazaNewsSilentErrorListener(PlazaNewsActivity plazanewsactivity)
    {
        activity = plazanewsactivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror)
    {
    }
}
