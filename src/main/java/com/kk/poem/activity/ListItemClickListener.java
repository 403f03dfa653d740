/*
 * Handles taps on PoemReadListActivity's list. While a swipe layout is open, a tap only closes it.
 * Otherwise the tap opens DetailActivity for the tapped poem, publishes every listed poem id
 * through DetailActivity.POEM_ID_LIST, and hands the whole list to the shared play controller as
 * its playlist.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.dao.PoemDao;
import com.kk.poem.media.MediaItem;
import com.kk.poem.media.PlayList;
import com.kk.poem.media.PoemPlayController;
import com.opensource.AndroidSwipeLayout.SwipeLayout;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final PoemReadListActivity activity;

    ListItemClickListener(PoemReadListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.swipeLayout != null && activity.swipeLayout.getOpenStatus() == SwipeLayout.OpenStatus.Open) {
            activity.swipeLayout.close();
        } else {
            PoemDao.PoemRecord record = (PoemDao.PoemRecord) parent.getItemAtPosition(position);
            // Rows with no record, or with a non-positive id, do nothing.
            if (record != null && record.id > 0) {
                Set<Integer> idList = new LinkedHashSet<Integer>();
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("_id", record.id);
                activity.startActivity(intent);
                idList.add(-1);
                // Ids are collected from the whole list in order; the set stores any repeated id
                // only once.
                for (PoemDao.PoemRecord poem : activity.poemList) {
                    idList.add(poem.id);
                }
                idList.add(-1);
                DetailActivity.POEM_ID_LIST = idList;
                List<MediaItem> list = PlayList.fromRows(activity, activity.poemList);
                // An empty converted playlist leaves the controller's current playlist in place.
                if (!list.isEmpty()) {
                    PoemPlayController.getInstance(activity.getApplicationContext()).setPlaylist(list);
                }
            }
        }
    }
}
