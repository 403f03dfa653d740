/*
 * Shows the tapped text in a character dialog, creating the fragment's dialog on the first tap and
 * reusing that same dialog for later taps.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ClickerTextView;
import com.kk.poem.view.HanziDialog;

class PoemTextClickListener implements ClickerTextView.OnTextClickListener {

    final PoemDetailFragment fragment;

    PoemTextClickListener(PoemDetailFragment fg){
        this.fragment = fg;
    }

    @Override
    public void onTextClick(View view, String text, int offset, int index) {
        if (fragment.hd == null) {
            fragment.hd = new HanziDialog(fragment.getActivity());
        }
        fragment.hd.show2(text);
    }

}
