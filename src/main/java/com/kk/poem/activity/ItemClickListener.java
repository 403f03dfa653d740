/*
 * Row click handler for the read-list adapter that does nothing; it only holds the adapter.
 */
package com.kk.poem.activity;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final PoemReadListActivity.PoemListAdapter holder;
    
    ItemClickListener(PoemReadListActivity.PoemListAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // No action on item click
    }
}
