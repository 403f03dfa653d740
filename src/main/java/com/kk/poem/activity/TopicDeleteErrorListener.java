/*
 * On any Volley failure of a topic delete, shows the network-disabled toast on the owning
 * activity. The topic list is left unchanged.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class TopicDeleteErrorListener implements Response.ErrorListener {
    TopicDeleteErrorListener(TopicDeleteClickListener l) {
        this.deleteClickListener = l;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(deleteClickListener.activity, R.string.network_disabled,
                Toast.LENGTH_SHORT).show();
    }

    final TopicDeleteClickListener deleteClickListener;
}
