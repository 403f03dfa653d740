package com.kk.poem.activity;

import com.kk.poem.view.MyScrollView;

/**
 * Maps swipe gestures to poem navigation: swiping right opens the previous poem and swiping left
 * opens the next; a tap toggles the menu. Each action does nothing while the fragment has no host
 * listener.
 */
class PoemScrollListener implements MyScrollView.OnSwipeListener {

    final PoemDetailFragment fragment;
    PoemScrollListener(PoemDetailFragment fg){
        fragment = fg;
    }

    @Override
    public void onSwipeRight() {
        if (fragment.detailListener != null) {
            fragment.detailListener.openPrevPoem();
        }

    }

    @Override
    public void onSwipeLeft() {
        if (fragment.detailListener != null) {
            fragment.detailListener.openNextPoem();
        }
    }

    @Override
    public void onTap() {
        if (fragment.detailListener != null) {
            fragment.detailListener.toggleFunctionMenu();
        }
    }

}
