/*
 * Handles taps on the audio list. A tap on a series header does nothing. A tap on a poem opens
 * DetailActivity for that poem. It also publishes an ordered set of poem ids to
 * DetailActivity.POEM_ID_LIST and replaces the shared player's playlist with the listed poems that
 * have a voice. It reads the fragment's listItems, playingPoemId and detailPoemId, and does not
 * change any of them.
 */
package com.kk.poem.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.activity.DetailActivity;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.media.PlayList;
import com.kk.poem.media.PoemPlayController;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final PoemAudioFragment owner;

    ItemClickListener(PoemAudioFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoemAudioFragment.ListItem item = (PoemAudioFragment.ListItem) parent.getItemAtPosition(position);
        if (item.type == PoemAudioFragment.ListItem.TYPE_GROUP) {
            return;
        }
        if (item.poem != null) {
            // LinkedHashSet keeps insertion order and drops repeats. For example, with
            // playingPoemId 9, listed poems 5 and 9, and detailPoemId 3, the set becomes [9, 5,
            // 3].
            Set<Integer> set = new LinkedHashSet<Integer>();
            Intent intent = new Intent(owner.getActivity(), DetailActivity.class);
            intent.putExtra("_id", item.poem.id);
            owner.startActivity(intent);
            set.add(owner.playingPoemId);

            ArrayList<PoemDao.PoemRecord> listItems = new ArrayList<PoemDao.PoemRecord>();
            for (PoemAudioFragment.ListItem it : owner.listItems) {
                if (it.type == PoemAudioFragment.ListItem.TYPE_POEM && it.poem != null) {
                    set.add(it.poem.id);
                    // Only poems whose voice equals 1 go into the playlist, but every listed poem
                    // id goes into the id set.
                    if (it.poem.voice == 1) {
                        listItems.add(it.poem);
                    }
                }
            }
            set.add(owner.detailPoemId);
            DetailActivity.POEM_ID_LIST = set;
            List rows = PlayList.fromRows(owner.getActivity(), listItems);
            // An empty playlist leaves the controller's current playlist untouched instead of
            // clearing it.
            if (!rows.isEmpty()) {
                PoemPlayController.getInstance(owner.getActivity().getApplicationContext()).setPlaylist(rows);
            }
        }
    }
}
