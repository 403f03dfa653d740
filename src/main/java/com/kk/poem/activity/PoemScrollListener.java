package com.kk.poem.activity;

import com.kk.poem.view.MyScrollView;

/**
 * Maps scroll gestures to poem navigation: scrolling up opens the previous poem and scrolling down
 * opens the next. Each action does nothing while the fragment has no host listener.
 */
class PoemScrollListener implements MyScrollView.OnGestureListener {

    final PoemDetailFragment fragment;
    PoemScrollListener(PoemDetailFragment fg){
        fragment = fg;
    }

    @Override
    public void onScrollUp() {
        if (fragment.detailListener != null) {
            fragment.detailListener.openPrevPoem();
        }

    }

    @Override
    public void onScrollDown() {
        if (fragment.detailListener != null) {
            fragment.detailListener.openNextPoem();
        }
    }

    @Override
    public void onScrollEnd() {
        if (fragment.detailListener != null) {
            fragment.detailListener.toggleFunctionMenu();
        }
    }

}
