/*
 * Opens the detail view of a tapped list row with the comment flag off. Rows that are local
 * recordings, or that return a null item, are ignored.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.PoemArticle;

class ArticleItemClickListener implements AdapterView.OnItemClickListener {
    final PoemRecordListFragment owner;

    ArticleItemClickListener(PoemRecordListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        PoemArticle poemArticle = (PoemArticle) adapterView
                .getItemAtPosition(i);
        if (poemArticle != null) {
            if (poemArticle.isLocalRecord()) {
                return;
            }
            // The comment button in ArticleActionClickListener passes true here instead.
            boolean comment = false;
            owner.openArticleDetail(poemArticle, comment);
        }
    }
}
