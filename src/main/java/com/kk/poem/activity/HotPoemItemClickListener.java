/*
 * Opens DetailActivity for the clicked hot poem and publishes the ids of the activity's hot poems
 * through the static DetailActivity.POEM_ID_LIST.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.PoemHotRet;

import java.util.LinkedHashSet;
import java.util.Set;

class HotPoemItemClickListener implements AdapterView.OnItemClickListener {
    final PoemHotListActivity activity;

    HotPoemItemClickListener(PoemHotListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        PoemHotRet.PoemHot hot = (PoemHotRet.PoemHot) adapterView.getItemAtPosition(i);
        // Rows without a poem, or with a non-positive id, are ignored.
        if (hot != null && hot.getPoemId() > 0) {
            // A LinkedHashSet keeps the ids in insertion order and stores any repeated id only
            // once.
            Set<Integer> idList = new LinkedHashSet<Integer>();
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra("_id", hot.getPoemId());
            activity.startActivity(intent);
            idList.add(-1);
            for (PoemHotRet.PoemHot poemHot : activity.hotPoems) {
                idList.add(poemHot.getPoemId());
            }
            idList.add(-1);
            DetailActivity.POEM_ID_LIST = idList;
        }
    }
}
