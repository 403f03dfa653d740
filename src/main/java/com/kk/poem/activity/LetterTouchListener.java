/*
 * Scrolls KebenFragment's list to the first position stored for a touched index label; labels
 * missing from the map are ignored.
 */
package com.kk.poem.activity;

import com.kk.poem.view.LetterListView;

import java.util.Map;

class LetterTouchListener implements LetterListView.LetterListener {

    final KebenFragment fragment;

    final Map letterIndex;

    LetterTouchListener(KebenFragment fragment, Map letterIndex) {
        this.fragment = fragment;
        this.letterIndex = letterIndex;
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (letterIndex.get(s) != null) {
            int pos = (Integer) letterIndex.get(s);
            fragment.listView.setSelection(pos);
        }
    }

}
