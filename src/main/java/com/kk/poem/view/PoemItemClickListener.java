/*
 * On a row tap, opens the detail screen for that poem, publishes the ids of all listed poems in
 * order to DetailActivity.POEM_ID_LIST, and hands the whole list to the shared play controller as
 * its playlist. The id set is a LinkedHashSet, so order is kept and duplicates are dropped.
 */
package com.kk.poem.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.activity.DetailActivity;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.media.PlayList;
import com.kk.poem.media.PoemPlayController;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class PoemItemClickListener implements AdapterView.OnItemClickListener {
    final DownloadedAudioFragment fragment;

    PoemItemClickListener(DownloadedAudioFragment downloadedAudioFragment) {
        super();
        fragment = downloadedAudioFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long itemId) {
        PoemDao.PoemRecord record = (PoemDao.PoemRecord) parent.getItemAtPosition(pos);
        Set<Integer> idSet = new LinkedHashSet<Integer>();
        Intent intent = new Intent(fragment.getActivity(), DetailActivity.class);
        intent.putExtra("_id", record.id);
        fragment.startActivity(intent);
        // Since the set already holds -1, the second add at the end changes nothing: poems 4 and 9
        // give the order -1, 4, 9.
        idSet.add(-1);

        for (PoemDao.PoemRecord r : fragment.poems) {
            idSet.add(r.id);
        }
        idSet.add(-1);
        DetailActivity.POEM_ID_LIST = idSet;

        // The controller's playlist is replaced only when PlayList.fromRows returns at least one
        // entry; an empty result leaves the current playlist as it is.
        List playList = PlayList.fromRows(fragment.getActivity(), fragment.poems);
        if (!playList.isEmpty()) {
            PoemPlayController controller = PoemPlayController.getInstance(fragment.getActivity().getApplicationContext());
            controller.setPlaylist(playList);
        }
    }
}
