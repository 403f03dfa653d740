/*
 * Opens the detail screen for a tapped poem and hands it the list context: every poem id in the
 * list, the saved query condition, and a playback playlist. DetailActivity.POEM_ID_LIST is a
 * static field, so each tap replaces the id set left by the previous tap.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.dao.PoemDao;
import com.kk.poem.media.PlayList;
import com.kk.poem.media.PoemPlayController;
import com.kk.poem.data2.ReadHistory;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    final CategoryDetailActivity activity;

    CategoryItemClickListener(CategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // With no loaded list there is nothing to pass on, so the tap is ignored before the detail
        // screen is opened.
        if (activity.poems == null) {
            return;
        }
        PoemDao.PoemRecord poem = (PoemDao.PoemRecord) parent.getItemAtPosition(pos);
        Intent intent = new Intent(activity.appContext, DetailActivity.class);
        intent.putExtra("_id", poem.id);
        // The extra is added only when the activity asks for read-status updates; otherwise the
        // intent omits the key entirely.
        if (activity.updateReadStatus) {
            intent.putExtra("poem_param_update_read", true);
        }
        activity.startActivity(intent);

        // 把列表中的诗词id全部传输过去，首尾各用一个 -1 标记
        Set<Integer> idSet = new LinkedHashSet<Integer>();
        // LinkedHashSet keeps the list's order and drops repeated ids, so each poem id appears
        // once in the order shown.
        idSet.add(-1);
        for (Iterator iterator = activity.poems.iterator(); iterator.hasNext();) {
            PoemDao.PoemRecord curPoem = (PoemDao.PoemRecord) iterator.next();
            idSet.add(curPoem.id);
        }
        idSet.add(-1);
        DetailActivity.POEM_ID_LIST = idSet;

        // The condition is saved only outside classified view mode. size() - 1 leaves the -1
        // marker out of the count: with three distinct poem ids the set holds four entries, so 3
        // is saved.
        if (!activity.classifiedViewMode) {
            // 记录查询条件和结果数量
            ReadHistory.getInstance(activity.getApplicationContext())
                    .saveCondition(activity.condition, idSet.size() - 1);
        }

        // 创建播放列表
        List playlist = PlayList.fromRows(activity.getApplicationContext(), activity.poems);
        // An empty playlist leaves the play controller's current playlist unchanged.
        if (!playlist.isEmpty()) {
            PoemPlayController.getInstance(activity.getApplicationContext()).setPlaylist(playlist);
        }
    }

}
