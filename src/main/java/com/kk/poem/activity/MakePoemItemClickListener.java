/*
 * Fills the poem editor from a tapped search result: the title goes into the title field, and the
 * content, passed through insertLineBreaks, goes into the content field.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.dao.SearchRepository;

class MakePoemItemClickListener implements AdapterView.OnItemClickListener {
    final MakePoemContentActivity activity;

    MakePoemItemClickListener(MakePoemContentActivity paramMakePoemContentActivity) {
        this.activity = paramMakePoemContentActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
            int paramInt, long paramLong) {
        SearchRepository.SearchItem localSearchItem = (SearchRepository.SearchItem) paramAdapterView
                .getItemAtPosition(paramInt);
        // Nothing changes when the adapter returns null for the tapped position.
        if (localSearchItem != null) {
            this.activity.titleEdit.setText(localSearchItem.title);
            String str = this.activity.insertLineBreaks(localSearchItem.content);
            this.activity.contentEdit.setText(str);
        }
    }
}
