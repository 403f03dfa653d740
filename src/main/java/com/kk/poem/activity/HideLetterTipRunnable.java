/*
 * Hides the fragment's letter tip; LetterTouchListener2 posts it 500 ms after showing the tip.
 */
package com.kk.poem.activity;

import android.view.View;

class HideLetterTipRunnable implements Runnable {
    final LetterTouchListener2 listener;

    HideLetterTipRunnable(LetterTouchListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.letterTipView.setVisibility(View.GONE);
    }
}
