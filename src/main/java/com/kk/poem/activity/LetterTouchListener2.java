/*
 * Jumps the author list to the first row of a touched index letter and shows that letter in a tip
 * view for 500 ms. The map comes from ClassifiedZuozheFragment.onResult and maps each pinyin value
 * to its first position in the sorted list.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.LetterListView;

import java.util.Map;

@SuppressWarnings("rawtypes")
class LetterTouchListener2 implements LetterListView.LetterListener {

    final ClassifiedZuozheFragment fragment;
    final Map indexMap;

    LetterTouchListener2(ClassifiedZuozheFragment fragment, Map indexMap) {
        this.fragment = fragment;
        this.indexMap = indexMap;
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Letters with no entry are ignored, leaving the tip and the list as they are.
        if (indexMap.get(s) != null) {
            fragment.letterTipView.setVisibility(View.VISIBLE);
            fragment.letterTipView.setText(s);
            fragment.letterTipView.postDelayed(new HideLetterTipRunnable(this), 500);

            // The raw Map needs this cast; its values are the Integer positions put there by
            // onResult.
            int position = (Integer) indexMap.get(s);
            fragment.listView.setSelection(position);
        }
    }
}
