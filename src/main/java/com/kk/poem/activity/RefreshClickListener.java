/*
 * Reloads PoemHotFragment's data when the attached view is clicked; this is the same call a
 * pull-to-refresh makes.
 */
package com.kk.poem.activity;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final PoemHotFragment fragment;

    RefreshClickListener(PoemHotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.loadData();
    }
}
