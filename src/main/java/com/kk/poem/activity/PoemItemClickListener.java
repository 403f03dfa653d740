/*
 * Opens DetailActivity for a tapped poem and hands the whole loaded list to the detail and
 * playback code. The poem's id goes in the intent, and the ids of the rows in fragment.poems go in
 * order into a set bracketed by -1, stored in DetailActivity.POEM_ID_LIST. The fragment's
 * condition and the id count are saved to ReadHistory, and the rows become the play controller's
 * playlist when that playlist is not empty.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.dao.PoemDao.PoemRecord;
import com.kk.poem.data2.ReadHistory;
import com.kk.poem.media.PlayList;
import com.kk.poem.media.PoemPlayController;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class PoemItemClickListener implements AdapterView.OnItemClickListener {
	final PoemCollectionFragment fragment;

	PoemItemClickListener(PoemCollectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PoemRecord poem = (PoemRecord) parent.getItemAtPosition(position);
		// 头尾的分隔空白行，这里要过滤掉
		if (poem == null || poem.id <= 0) return;
		// LinkedHashSet keeps the list order and drops repeated ids, so the count saved below
		// counts distinct ids.
		Set<Integer> idlist = new LinkedHashSet<Integer>();

		Intent intent = new Intent(fragment.getActivity(), DetailActivity.class);
		intent.putExtra("_id", poem.id);
		intent.putExtra("poem_param_update_read", true);
		fragment.startActivity(intent);

		// The -1 is added before the poem ids and again after them. Because the set drops
		// duplicates, the second -1 adds nothing, so size minus 1 is the number of poems.
		idlist.add(-1);
		for (PoemRecord r : fragment.poems) {
			idlist.add(r.id);
		}
		idlist.add(-1);

		DetailActivity.POEM_ID_LIST = idlist;
		ReadHistory.getInstance(fragment.getActivity()).saveCondition(fragment.condition, idlist.size() - 1);

		List playlist = PlayList.fromRows(fragment.getActivity(), fragment.poems);
		if (!playlist.isEmpty()) {
			PoemPlayController.getInstance(fragment.getActivity().getApplicationContext()).setPlaylist(playlist);
		}
	}
}
