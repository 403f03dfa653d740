/*
 * Swallows request failures for the hot list, leaving the items already shown as they are.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class IgnoreErrorListener implements Response.ErrorListener {

    final PoemHotFragment hotListFragment;
    IgnoreErrorListener(PoemHotFragment fg){
        hotListFragment = fg;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        
    }

}
