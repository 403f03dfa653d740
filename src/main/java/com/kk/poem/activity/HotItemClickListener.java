/*
 * Routes a tap on the hot list. Playback is stopped first, then poem rows open the detail screen
 * and publish the ordered ids of every poem row, while record rows open the article view.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.netbean.PoemHotRet;

import java.util.LinkedHashSet;
import java.util.Set;

class HotItemClickListener implements AdapterView.OnItemClickListener {

    final PoemHotFragment hotListFragment;

    HotItemClickListener(PoemHotFragment hotListFragment) {
        this.hotListFragment = hotListFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoemHotFragment.ListItem poem = (PoemHotFragment.ListItem) parent.getItemAtPosition(position);
        // A null item returns before playback is stopped.
        if(poem==null){
            return;
        }
        hotListFragment.stopPlay();
        if (poem.type == hotListFragment.articleViewType) {
            PoemHotRet.PoemHot data = poem.hot;
            // Poem rows without data or with a non-positive id are ignored.
            if (data != null && data.getPoemId() > 0) {
                // LinkedHashSet keeps the list order of the ids and keeps only one copy of a
                // repeated id.
                Set<Integer> poemIdSet = new LinkedHashSet<Integer>();
                Intent intent = new Intent(hotListFragment.getActivity(), DetailActivity.class);
                intent.putExtra("_id", data.getPoemId());
                hotListFragment.startActivity(intent);
                // The -1 marker goes first; because the set already holds it, the second add after
                // the loop leaves the order unchanged.
                poemIdSet.add(-1);
                for (PoemHotFragment.ListItem item: hotListFragment.items) {
                    if (item.type == hotListFragment.articleViewType) {
                        poemIdSet.add(item.hot.getPoemId());
                    }
                }
                poemIdSet.add(-1);
                // The id list is passed through a static field rather than the intent extras.
                DetailActivity.POEM_ID_LIST = poemIdSet;
            }
        } else if (poem.type ==  hotListFragment.recordViewType) {         
            PoemArticle article = poem.article;
            hotListFragment.openArticleDetail(article);
        }
    }
}
