/*
 * On click, stops any playback in the adapter's owning PoemHotFragment and then opens that
 * fragment's full hot list.
 */
package com.kk.poem.activity;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final PoemHotFragment.HotAdapter owner;

    ReloadClickListener(PoemHotFragment.HotAdapter hotAdapter) {
        this.owner = hotAdapter;
    }

    @Override
    public void onClick(View view) {
        owner.fragment.stopPlay();
        owner.fragment.openHotList();
    }
}
